/*
 * Lets the user compose a topic in a local HTML page and posts it to the server. The page calls
 * into the JSInterface bridge, registered as BGM, to pick a theme or a link, add images or submit.
 * The activity answers by calling page functions such as init, setLink and addImg through
 * javascript: URLs. Camera and album images are shrunk and uploaded one request each, and the
 * image ids the server returns are handed to the page, which later passes them back to addTopic.
 * Submission copies the page's values into fields that addTopicTask reads on its background
 * thread, and a successful post finishes with result code 1.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.callera.yunfuyunqibibei.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valnelor.getphoto.GetPicActivity;
import com.brivanex.CPublic.App;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.Bimp;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.FileUtils;
import com.brivanex.config.OperatePreference;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TopicAddNew extends BaseActivity{

	/**
	 * Endpoint for image uploads; each shrunk image is posted here as the filedata part.
	 */
	private static String requestURL = "http://www.topic-host.example/HttpHandler/UploadPicNew.aspx";
	WebView myWebView;
	int _ThemeId;
	String _ThemeName;
	int _VoteCount;
	
	@SuppressLint("JavascriptInterface") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicadd);
		
		app = new App(this);
		// A missing ThemeId extra defaults to 1, and theme 1 always uses the fixed name below
		// instead of the ThemeName extra. An intent with ThemeId=5 takes its name from ThemeName,
		// while one with no extras shows the built-in name.
		_ThemeId=getIntent().getIntExtra("ThemeId", 1);
		_ThemeName= _ThemeId==1 ? "大杂烩" : getIntent().getStringExtra("ThemeName");
		
		myWebView=(WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		// Every JSInterface method is reached from the page through the BGM object; it is
		// registered before loadUrl so the first page load can see it.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		
		myWebView.loadUrl("file:///android_asset/App/topic/TopicAdd.html");
	
		myWebView.setWebViewClient(new WebViewClient() {   
	        @Override   
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            // Each navigation the page starts is handed to openLink with this page as the
	            // base, and returning true stops the WebView from loading the URL itself.
	            openLink(myWebView, "file:///android_asset/App/topic/TopicAdd.html", url);   
	            return true;   
	        }  

	        @Override   
	        public void onPageFinished(WebView view, String url) {  
	            super.onPageFinished(view, url);
	            // init is called only after the page has loaded, since its script functions do not
	            // exist before then; the theme name is escaped because it sits inside a
	            // single-quoted JS string.
	            myWebView.loadUrl("javascript:init(" + _ThemeId + ",'" + TopicAddCommentNew.escapeJs(_ThemeName) + "')");  
	        } 
	        
	        @Override   
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon); 
	        } 
	        
	        @Override   
	        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
	        {  
	            // On a load error the progress indicator is closed and the bundled 404 page
	            // replaces the editor.
	            closeProgress();
	            view.loadUrl("file:///android_asset/404.html"); 
	            
	            super.onReceivedError(view, errorCode, description, failingUrl);   
	        } 
	    });
	}
	
	/**
	 * WebView calls bridge methods off the UI thread, so the methods that touch dialogs, popups or
	 * submission state post their work to the UI thread.
	 */
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity a)
		{
			super(a);
		}
		
		@Override
		@JavascriptInterface
		public void goBack(){
			TopicAddNew.this.finish();
		}
		
		@JavascriptInterface
		public void confirmBack(){
			TopicAddNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Finishes only when the user confirms the dialog; cancelling leaves the
					// editor open.
					app.alertMsg("提示","确定退出编辑吗？",new App.IAlertCallback(){
						
						@Override
						public void success() {
							TopicAddNew.this.finish();
						}}, true);
				}
			});
		}

		@JavascriptInterface
		public void addimg(final int iMaxImgNum){
			TopicAddNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The page's image limit is kept for the album picker, which receives it as
					// Config.MAX_NUM.
					_iMaxImgNum=iMaxImgNum;
					new PopupWindows(TopicAddNew.this, myWebView.getRootView());
				}
			});
		}
		
		@JavascriptInterface
		public void gotoTheme(){
			Intent intent=new Intent(TopicAddNew.this,TopicAddChooseTheme.class);
	        // Request code 1 sends the chosen theme back through onActivityResult, which calls
	        // init again with the new id and name.
	        startActivityForResult(intent, 1);
        }
		
		@JavascriptInterface
		public void gotoAddLink(){
			Intent intent=new Intent(TopicAddNew.this,TopicAddUrl.class);
	        // Request code 2 brings back Link and LinkName, which onActivityResult stores and
	        // shows with setLink.
	        startActivityForResult(intent, 2);
        }
		
		@JavascriptInterface
		public void gotoBrowserLink(){
			// Opens the link stored from the last link-chooser result; after deleteLink this is
			// the empty string.
			gotoHtml(_Link);
        }
		
		@JavascriptInterface
		public void deleteLink(){
			// With both fields cleared, the next submission sends empty strurl and urlName values.
			_Link="";
			_LinkName="";
		}
		
		@JavascriptInterface
		public void addTopic(final String title,final String details,final String imageids,final int stateid,final int voteCount,final String voteDetails){
			TopicAddNew.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The user id is read again on each call, so a login made after the page
					// opened is used; an id of 0 or less means not logged in, and only a toast is
					// shown.
					iUserID = OperatePreference.getIntPreference("userid", 0);
					if (iUserID > 0)
					{
						// _bIsSubmit ignores repeated taps while a request is in flight; it is set
						// and cleared on the UI thread, so this check cannot race with
						// onPostExecute.
						if (!_bIsSubmit)
						{
							_bIsSubmit = true;
							// These fields are the only channel to addTopicTask, so they must be
							// filled before execute.
							sTitle = title;
							sContentDetails = details;
							sImageId = imageids;
							iStateID = stateid;
							_VoteCount=voteCount;
							_VoteDetails=voteDetails;
							addTopicTask task = new addTopicTask();
							task.execute(0);
						}
					}
					else
						app.toastMsg("请先登录");
				}
			});
        }
	}
	
	/**
	 * Values set from the page or from child activities and read when the topic is submitted.
	 */
	int _iMaxImgNum=0;
	String _Link="";
	String _LinkName="";
	String _VoteDetails="";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is passed to the page's goback() instead of finishing, so leaving is left to
			// the page.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void goBack(){
		myWebView.loadUrl("javascript:goback();");
	}

	int TO_SELECT_PHOTO = 1;
	private Uri photoUri;
	private String picPath = null;
	private String sImageId;
	private String sImageUrl = "";

	String sUserName = "";
	String sPassword = "";
	String sTitle = "";
	String sContentDetails = "";
	String _errorMsg = "";
	
	/**
	 * Submission state shared by the bridge and addTopicTask. sUserName and sPassword are filled
	 * in onPreExecute, and iClassID is always sent as 2.
	 */
	Boolean _bIsSubmit = false;
	int iStateID = 0;
	int iUserID = 0;
	int iClassID = 2;
	
	class addTopicTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer integer;
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", sTitle);
			map.put("userid", String.valueOf(iUserID));
			map.put("classid", String.valueOf(iClassID));
			map.put("contentdetails", sContentDetails);
			map.put("username", sUserName);
			map.put("password", sPassword);
			map.put("AppID", Config.APPID);
			map.put("ImageID", sImageId);
			map.put("StateID", String.valueOf(iStateID));
			map.put("sign", "1");
			map.put("topicThemeId",String.valueOf(_ThemeId));
	        map.put("strurl", _Link);
	        map.put("urlName", _LinkName);
	        map.put("voteCount",String.valueOf(_VoteCount));
	        map.put("voteDetial", _VoteDetails);
	        try{
	        	String sUrl = "http://www.topic-host.example/mob/Topic.aspx?type=103";
	        	InputStream is=CUtility.getInputStreamByPost(sUrl, map, "UTF-8");
	        	byte[] data = CUtility.readStream(is);
	        	String sRet = new String(data);
	        	JSONParser jsonParser = new JSONParser();  
	        	JSONObject jsonObject  = (JSONObject) jsonParser.parse(sRet);  
	        	// A reply without IsSuccess yields null here, and unboxing it throws; the catch
	        	// below turns that into the generic message. A failed reply with no Msg ends the
	        	// same way.
	        	Boolean IsSuccess =(Boolean) jsonObject.get("IsSuccess");
	        	if (IsSuccess)
	        		integer=1;
	        	else
	        	{
	        		_errorMsg=jsonObject.get("Msg").toString();
	        		integer=-1;
	        	}
			}catch(Exception e)
			{
				_errorMsg="提交时发生了错误，请稍后再试";
				integer=-1;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			// The flag is cleared before the result is handled, so a failed post can be submitted
			// again.
			_bIsSubmit = false;
			if (result==-1){
				app.toastMsg(_errorMsg);
			}
			else{
				Intent intent = new Intent();
				// Result code 1 tells the caller that a topic was added.
				setResult(1,intent);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			// Credentials are read here on the UI thread before doInBackground starts, so the
			// background step already sees them.
			sUserName = OperatePreference.getStringPreference("username", "");
			sPassword = OperatePreference.getStringPreference("password", "");
			super.onPreExecute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo requests are tested first, then the literal codes 1 for the theme chooser and 2
		// for the link chooser.
		if(requestCode==Config.SELECT_PIC_BY_TAKE_PHOTO){
			if (resultCode == RESULT_OK)
	        {
	            // The camera wrote to the fixed file that photo() prepared, so the same path is
	            // rebuilt here instead of reading the result intent.
	            picPath =  FileUtils.getPhotoPath() + "yfyqbb_photo.jpg";
	            List<String> urlList = new ArrayList<String>();
				urlList.add(picPath);
				toUploadFile(urlList);
	        }
		}
		else if(requestCode==Config.SELECT_PIC_BY_PICK_PHOTO){
			// The album picker signals success with result code 1, and its paths are read from
			// Bimp.drr; an empty list uploads nothing.
			if(resultCode ==1) {
	       	 if (Bimp.drr.size() > 0){
	       		 List<String> listfile = new ArrayList<String>();
	       		 for(int i = 0; i < Bimp.drr.size(); i++)
	       		 {
	       			String sPhotoUrl = Bimp.drr.get(i); 
	       			listfile.add(sPhotoUrl);
	       		 }
	       		 
	       		 toUploadFile(listfile);
	       	 }
	        }
		}
		else if(requestCode==1){
			if (resultCode ==1){
				_ThemeId=data.getIntExtra("ThemeId", 1);
				_ThemeName=data.getStringExtra("ThemeName");
				myWebView.loadUrl("javascript:init(" + _ThemeId + ",'" + TopicAddCommentNew.escapeJs(_ThemeName) + "')");
			}
		}
		else if(requestCode==2){
			if (resultCode ==1){
				_Link=data.getStringExtra("Link");
				_LinkName=data.getStringExtra("LinkName");
				myWebView.loadUrl("javascript:setLink('" + TopicAddCommentNew.escapeJs(_Link) + "','" + TopicAddCommentNew.escapeJs(_LinkName) + "')");
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A full-screen bottom sheet with camera, album and cancel buttons; it shows itself when
	 * constructed, so creating one is enough to open it.
	 */
	public class PopupWindows extends PopupWindow 
	{  
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent){ 

			View view = View.inflate(mContext, R.layout.item_popupwindows, null); 
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins)); 
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup); 
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2)); 

			setWidth(LayoutParams.FILL_PARENT); 
			setHeight(LayoutParams.FILL_PARENT); 
			// A background drawable lets the focusable window be dismissed by an outside touch or
			// the back key.
			setBackgroundDrawable(new BitmapDrawable()); 
			setFocusable(true); 
			setOutsideTouchable(true); 
			setContentView(view); 
			showAtLocation(parent, Gravity.BOTTOM, 0, 0); 
			update(); 

			Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera); 
			Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo); 
			Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel); 
			btnCamera.setOnClickListener(new OnClickListener() { 

				@Override 
				public void onClick(View v) { 
					photo(); 
					dismiss(); 
				} 
			}); 
			btnPhoto.setOnClickListener(new OnClickListener() { 

				@Override 
				public void onClick(View v) { 
					try{
	            		// The shared picker state and its folder are cleared so the picker starts
	            		// empty; any failure here is ignored and the picker still opens.
	            		Bimp.bmp.clear();
	            		Bimp.drr.clear();
	            		Bimp.max=0;
	            		//清空删除未保存的内容,文件夹
	            		com.valnelor.getphoto.FileUtils.deleteDir();
	            	}
	            	catch(Exception e){
	            	}
	                Intent intent=new Intent(TopicAddNew.this,GetPicActivity.class);
	                intent.putExtra(Config.MAX_NUM, _iMaxImgNum);
	                startActivityForResult(intent, Config.SELECT_PIC_BY_PICK_PHOTO);
	                
					dismiss(); 
				} 
			}); 
			btnCancel.setOnClickListener(new OnClickListener() { 

				@Override 
				public void onClick(View v) { 
					dismiss(); 
				} 
			}); 

		} 
	}
	
	public void photo(){
		// Makes sure the photo folder exists and deletes any earlier capture, so the file found on
		// return is the new photo.
		picPath = FileUtils.getPhotoPath();
        File photoDir = new File(picPath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File photoFile = new File(photoDir, "yfyqbb_photo.jpg");
        if (photoFile.exists()){
            photoFile.delete();
        }
        photoUri = Uri.fromFile(photoFile);
        
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to photoUri, which is why
        // onActivityResult does not read the returned data.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(openCameraIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);
	}
	
	/**
	 * Shrinks each existing file and uploads it in its own asynchronous request. Several images
	 * can be in flight at once, so addImg calls reach the page in completion order. iNO counts
	 * every path, missing ones too: for three paths where the second is absent, temp_small1.jpg
	 * and temp_small3.jpg are written.
	 */
	private void toUploadFile(List<String> listUrls){
		try{
			app.toastMsg("正在上传图片...");
			int iNO=0;
			for (String url : listUrls)
			{
				iNO++;
				File file = new File(url);
				if (file.exists())
				{
					//生成小图
					String sSmallPath = FileUtils.getPhotoPath() + "temp_small"+iNO+".jpg";					
					FileUtils.setSmallPic(url, sSmallPath);
					
					File fUpload = new File(sSmallPath);
					
					AsyncHttpClient client = new AsyncHttpClient();
			        RequestParams params = new RequestParams();
			        
			        params.put("filedata", fUpload);
			        
			        client.post(requestURL, params, new AsyncHttpResponseHandler() {
			        	
			        	@Override
			        	public void onStart() {
			        		super.onStart();
			        	}

			        	@Override
			        	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				        	try{
				        		String sRet = new String(responseBody);
				        		try {
				        			JSONParser jsonParser = new JSONParser();  
				        			JSONObject jsonObject  = (JSONObject) jsonParser.parse(sRet);  
				        			
		
				        			// A missing Msg throws here even on success, and the outer
				        			// catch reports that as an upload failure; a reply that is not
				        			// JSON is dropped without any message.
				        			Boolean bIsSuccess =(Boolean) jsonObject.get("IsSuccess");
				        			String msg=jsonObject.get("Msg").toString();
				        			
				        			if (bIsSuccess){
				        				JSONObject info = (JSONObject)jsonObject.get("Info");
						        		String sImageId=info.get("ImageId").toString();
						        		String sImageUrl=info.get("ImageUrl").toString();
						        		String sImgWidth=info.get("ImgWidth").toString();
						        		String sImgHeight=info.get("ImgHeight").toString();
						        		
						        		// The page receives the server's image id, URL, width and
						        		// height as four quoted strings.
						        		String sJs=String.format("javascript:addImg('%s','%s','%s','%s');",sImageId, sImageUrl,sImgWidth,sImgHeight);
						        		myWebView.loadUrl(sJs);
				        			}
			        				else
			        				{
			        					app.alertMsg("提示", msg);
			        				}
				        		}catch(ParseException e1){
				        		}
				        	}catch(Exception e){app.toastMsg("上传失败");}
			        	}

			        	@Override
			        	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			        		// HTTP or network failure only shows a toast; the page is not told.
			        		app.toastMsg("上传失败");
			        	}
			        	
			        	@Override
			        	public void onFinish() {
			        		super.onFinish();
			        	}
			        	
			        	});
					 
				}
				else
					app.toastMsg("上传文件不存在");
			}
		}catch(Exception e){}
	}

}
