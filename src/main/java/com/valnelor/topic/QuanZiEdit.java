/*
 * Lets a logged-in user publish a post to one theme through the local HTML page QuanZiEdit.html,
 * which talks to Java through the bridge named "BGM". When the page asks for a picture, a popup
 * offers camera or gallery, and the result comes back through onActivityResult. toUploadFile then
 * posts each image and hands the returned id and URL back to the page with mOutput.addImg. The
 * send button asks the page to call addQuanZi, which starts editQuanZiTask to post the form. On
 * success the task finishes the activity with result code 1, and _bIsSubmit lets only one submit
 * run at a time.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

public class QuanZiEdit extends BaseActivity {
	WebView myWebView;
	Button btnAddComment;
	
	private String picPath = null;
	private Uri photoUri;
	/**
	 * Image upload endpoint; each picture is sent to it as the multipart field "filedata".
	 */
	private static String requestURL = "http://www.site.example/HttpHandler/UploadPicNew.aspx?imgtype=1"; 
	private String sImageId ;
	private String sImageUrl ="";
	String sUserName ="";
	String sPassword = "";
	String _Title ="";
	String _Summary = "";
	String _errorMsg ="";
	int _ImageId;
	/**
	 * Set in addQuanZi and cleared in editQuanZiTask.onPostExecute, so a second submit while one
	 * is in flight is ignored.
	 */
	Boolean _bIsSubmit = false;
	int iStateID = 0;
	int iUserID = 0;
	int iClassID = 2;
	int TO_SELECT_PHOTO = 1;
	/**
	 * Passed to GetPicActivity as the pick limit; addimg sets it to 1 before opening the popup.
	 */
	int _iMaxImgNum = 0;
	/**
	 * Comes from the "ThemeId" extra, defaulting to 0, and is used both for the page's init call
	 * and as the submitted themeid.
	 */
	int _iThemeId = 0;

	 @SuppressLint("JavascriptInterface") 
	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
		 super.onCreate(savedInstanceState); 
		 setContentView(R.layout.topic_add_quanzi);   
		 setBarTitle("发布圈子");
		 this.setGoBackButton();
		 _iThemeId = getIntent().getIntExtra("ThemeId", 0);
		 app = new App(this);
		 btnAddComment = (Button) findViewById(R.id.btnSendTopic);
		 btnAddComment.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// The user id is read on each click, so logging in after this screen opened
					// still counts.
					iUserID = OperatePreference.getIntPreference("userid", 0);
					// A positive id means logged in; the page's addQuanZi then gathers the image,
					// title and summary and calls back into JSInterface.addQuanZi.
					if(iUserID>0){
						//获取标题和内容
						myWebView.loadUrl("javascript:mOutput.addQuanZi();");	
					}else{
						app.toastMsg("请先登录");
						return;
					}
				}			
			 });
		 myWebView = (WebView) findViewById(R.id.myWebView);		 
		 setWebViewSetting(myWebView);
		 // Registered before the page loads, so the page can reach the bridge as BGM as soon as it
		 // runs.
		 myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		 myWebView.loadUrl("file:///android_asset/App/topic/QuanZiEdit.html");
		 
		 myWebView.setWebViewClient(new WebViewClient(){
				/**本地页面在本界面打开，其他网址交给系统浏览器*/
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true keeps the WebView from navigating on its own; openLink
					// decides what to do, given this page's own URL as the local one.
					openLink(myWebView, "file:///android_asset/App/topic/QuanZiEdit.html", url);
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs after every page load and passes the theme id to the page as a numeric
					// literal.
					myWebView.loadUrl("javascript:mOutput.init("+_iThemeId+")");	
				}
			});
	 }	 
 	 
	/**
	 * Bridge called from page JavaScript. These calls arrive off the UI thread, so any work that
	 * touches views is posted with runOnUiThread.
	 */
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity){
			super(activity);	
		}
		/**
		 * 关闭当前界面
		 */
		@Override
		@JavascriptInterface
		public void goBack() {
			QuanZiEdit.this.finish();
		}
		/**
		 * 确认是否退出编辑
		 */
		@JavascriptInterface
		public void confirmBack() {
			// Only the confirm path of the alert finishes the activity; cancelling leaves editing
			// open.
			QuanZiEdit.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					QuanZiEdit.this.app.alertMsg("提示", "确定退出编辑吗？", new App.IAlertCallback(){
						@Override	
						public void success() {
							QuanZiEdit.this.finish();
						}
					},true);
				}
			});
		}
		@JavascriptInterface
		public void addimg() {
			QuanZiEdit.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only one image per pick is allowed before the camera/gallery popup is shown.
					_iMaxImgNum = 1;
					new PopupWindows(QuanZiEdit.this, myWebView.getRootView());
				}
			});
		}
		
		
		/**
		  * 供页面js调用，提交圈子
		  * @param imageid 图片Id
		  * @param title 标题
		  * @param summary 摘要
		  */
		  @JavascriptInterface
		  public void addQuanZi(int imageid,String title,String summary){
			  // While a submit is running, later calls are dropped without any message.
			  if(_bIsSubmit==false)
			  {		   	
				   _bIsSubmit = true;
				   _Title=title;
				   _Summary =summary;
				   _ImageId=imageid;

				   // A fresh task is created per submit, because an AsyncTask instance can be
				   // executed only once.
				   editQuanZiTask  thTask = new editQuanZiTask();  	  			 
				   thTask.execute(0);
			  }
		   }
		}

 /**
  * 处理拍照或选图返回的结果并上传
  */
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 // The camera writes to the fixed file chosen in photo() through EXTRA_OUTPUT, so the returned
	 // Intent is not needed.
	 if(requestCode==Config.SELECT_PIC_BY_TAKE_PHOTO)
	 {
		 if (resultCode == RESULT_OK) {
			  picPath = FileUtils.getPhotoPath() + "yfyqbb_photo.jpg";
			  List<String> urlList = new ArrayList<String>();
		 	  urlList.add(picPath);
			  toUploadFile(urlList);
		 }
	 }else if(requestCode==Config.SELECT_PIC_BY_PICK_PHOTO)
	 {
		 // The picker signals success with result code 1 rather than RESULT_OK (-1), and leaves
		 // the chosen paths in the shared Bimp.drr list, which is copied here.
		 if(resultCode == 1 && Bimp.drr.size()>0)
		 {
			 List<String> listfile = new ArrayList<String>();
			 for(int i=0;i<Bimp.drr.size();i++){
				 String sPhotoUrl=Bimp.drr.get(i);
				 listfile.add(sPhotoUrl);
			 }
		 	  toUploadFile(listfile);
		 }
	 }
	 super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * 调用第三方相机
     */
    public void photo() {	
   	// Makes sure the photo folder exists and deletes any earlier yfyqbb_photo.jpg. If the camera
   	// then writes nothing, toUploadFile's exists check reports the file as missing instead of
   	// sending an old photo.
   	picPath = FileUtils.getPhotoPath();
   	File file = new File(picPath);
   		if (!file.exists()) {
   			file.mkdirs();
   		}
     	file = new File(file, "yfyqbb_photo.jpg");
   		if (file.exists()) {
   			file.delete();
   		}
   		photoUri = Uri.fromFile(file);    
   		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
   		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
   		startActivityForResult(openCameraIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);       	
	}
    /**
     * 上传到服务器
     */
   private void toUploadFile(List<String> listUrls) { 
   	app.toastMsg("正在上传图片...");   
   	 try {
   		 // Numbers the copies so each source in one batch gets its own temp file. For example, two
   		 // paths give temp_small1.jpg and temp_small2.jpg, so an upload still running is not
   		 // overwritten by the next one.
   		 int iNO=0; 
   		for(String url : listUrls){
   			iNO=iNO+1;
   			File fSourse =new File(url);
   			if(fSourse.exists()){
   		   		String sSmallPath = FileUtils.getPhotoPath() + "temp_small"+iNO+".jpg";
   		   		// The copy written at sSmallPath, not the source file, is what gets posted.
   		   		FileUtils.setSmallPic(url, sSmallPath);
   		   		File fUpload =new File(sSmallPath);
   		   		// One client per file, so uploads run at the same time and the page receives
   		   		// addImg calls in the order the responses arrive.
   		   		AsyncHttpClient client = new AsyncHttpClient(); 
   		   		RequestParams params = new RequestParams(); 
   		   		params.put("filedata", fUpload); 
   		   		client.post(QuanZiEdit.requestURL, params,new AsyncHttpResponseHandler() { 
   		   			@Override 
   		   			public void onStart() {  
   		   				super.onStart(); 
   		   			} 
   		   			@Override 
   		   			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) { 
   		   				   try {
   							  String sRet =new String(responseBody);
   						   		try{
   									JSONParser jsonParser = new JSONParser();
   									JSONObject jsonObject = (JSONObject)jsonParser.parse(sRet);
   									// Expects {IsSuccess, Msg, Info:{ImageId, ImageUrl}}. A
   									// missing Msg or a null IsSuccess throws into the outer catch
   									// and shows the failure toast, while unparsable JSON is
   									// ignored with no message.
   									Boolean bIsSuccess = (Boolean)jsonObject.get("IsSuccess");
   									
   									String msg = jsonObject.get("Msg").toString();
   									
   									if(bIsSuccess)
   									{
   										JSONObject info = (JSONObject)jsonObject.get("Info");
   										// These locals shadow the same-named fields, which stay
   										// unchanged.
   										String sImageId = info.get("ImageId").toString();
   										String sImageUrl = info.get("ImageUrl").toString();	
   										
   										// Both values are escaped because they are placed inside
   										// single-quoted JavaScript string literals.
   										String sJs = String.format("javascript:mOutput.addImg('%s','%s');",toJsString(sImageId),toJsString(sImageUrl));
   										myWebView.loadUrl(sJs);
   									}else{
   										 app.alertMsg("提示",msg);
   									}
   								}catch(ParseException pe){ }
   		   					}catch(Exception e)
   						   		{
   							   		app.toastMsg("上传失败"); 
   						    	} 
   		   		    } 
   		   			@Override 
   		   			public void onFinish() {  
   		   				super.onFinish(); 
   		   			} 
   		   			@Override 
   		   			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) { 
   		   				// Called for a non-2xx status or a network error.
   		   				app.toastMsg("上传失败");   		         
   		   			}               
   		   		}); 
   				
   			}else{
   				app.toastMsg("上传文件不存在");
   			}		
   		}
     } catch (Exception e) {
     }    
   }
   private static String toJsString(String s) {
   	StringBuilder sb = new StringBuilder(s.length());
   	for (int i = 0; i < s.length(); i++) {
   		char c = s.charAt(i);
   		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
   			sb.append(c);
   		} else {
   			sb.append(String.format("\\u%04x", (int) c));
   		}
   	}
   	return sb.toString();
   }
   //提交圈子的修改
   class editQuanZiTask extends AsyncTask<Integer, Integer, Integer> {
	
	  	@Override
		protected Integer doInBackground(Integer... params)
		{
			
			Map<String, String> map = new HashMap<String, String>();
//			themeid:主题代码,
//			userid:发帖人,
//			themeRemark:主题备注信息,
//			imageId:图片Id,
//			type:3002
			
			map.put("themeid",String.valueOf(_iThemeId));
			map.put("userid",String.valueOf(iUserID));	
			map.put("themeRemark",_Summary);
			map.put("imageId",String.valueOf(_ImageId));
			Integer integer=null;
			try{
			byte[] data;
			InputStream is;
			is =CUtility.getInputStreamByPost("http://www.site.example/mob/json/Theme/ThemeIndex.aspx?type=3002", map, "UTF-8");				
			data= CUtility.readStream(is);	
			
			String sRet = new String(data);
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObject = (JSONObject)jsonParser.parse(sRet);
			Boolean IsSuccess = (Boolean)jsonObject.get("IsSuccess");
			
			
			// A missing Msg or a null IsSuccess (the unboxing throws) falls to the catch below and
			// gives the generic message.
			if(IsSuccess){
				_errorMsg = jsonObject.get("Msg").toString();
				 integer=1;
			}else{
				_errorMsg = jsonObject.get("Msg").toString();
				integer=-1;
			}
		} catch(Exception ex)
		{
			_errorMsg="提交时发生了错误，请稍后再试";
			integer=-1;
		}
	
		// Always 1 or -1 at this point.
		return integer;	
	}
	@Override
	protected void onPostExecute(Integer result)
	{
		// Closes the dialog opened in onPreExecute.
		closeProgress();
		super.onPostExecute(result);	
		// Cleared before the result is checked, so the user can submit again after a failure.
		_bIsSubmit = false;
		if(result==-1){
			app.toastMsg(_errorMsg);
		}else{
			Intent intent = new Intent();
			// Result code 1 tells the calling activity the post was published.
			setResult(1, intent);
			finish();
		}
	 }
	@Override
	protected void onPreExecute(){
		showProgress("正在提交数据... ");
		super.onPreExecute();
	 }
    }  
   /**
    * Building an instance shows it at once: full screen, anchored at the bottom of the given
    * view's root. The non-null background together with outside-touchable lets a tap outside the
    * popup dismiss it.
    */
   public class PopupWindows extends PopupWindow {  	     
       public PopupWindows(Context mContext, View parent) {     	  
           View view = View.inflate(mContext, R.layout.item_popupwindows, null);
           view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
           LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
           ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
           
           setWidth(LayoutParams.FILL_PARENT);
           setHeight(LayoutParams.FILL_PARENT);
           setBackgroundDrawable(new BitmapDrawable());
           setFocusable(true);
           setOutsideTouchable(true);
           setContentView(view);
           showAtLocation(parent, Gravity.BOTTOM, 0, 0);  
           update();
                
           Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
           Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
           Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
           btnCamera.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	 //拍照上传
            	   photo();
                   dismiss();   
              }
           });
           btnPhoto.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   //从相册选择图片
                   try {
               		 // Clears the shared Bimp selection and the picker's folder, so
               		 // onActivityResult sees only this pick; any error here is ignored.
               		 Bimp.bmp.clear();
               		 Bimp.drr.clear();
               		 Bimp.max=0;
                        com.valnelor.getphoto.FileUtils.deleteDir();
                      }
                      catch (Exception e) {
                       }
                  Intent intent= new Intent(QuanZiEdit.this,GetPicActivity.class);
               	  intent.putExtra(Config.MAX_NUM, _iMaxImgNum);
               	  startActivityForResult(intent,Config.SELECT_PIC_BY_PICK_PHOTO); 
                   dismiss();
              }
           });
           btnCancel.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
                   dismiss();
              }
           });
       }     
   } 

	/**
	 * Closes at once with no confirmation; the confirm dialog appears only when the page calls
	 * confirmBack.
	 */
	@Override
	public void goBack() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;        	
		// The back key is consumed and closes the activity, so the WebView's page history is not
		// walked back.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
