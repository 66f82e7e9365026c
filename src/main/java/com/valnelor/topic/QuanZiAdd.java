/*
 * Hosts a local HTML form in a WebView for publishing a new circle, with a JavaScript bridge named
 * BGM through which the page asks for images and submits the form. Image requests open a bottom
 * popup offering the camera or a gallery picker. Each returned file is shrunk and uploaded on its
 * own, and every successful upload pushes its id and URL back into the page through
 * mOutput.addImg. Submission copies title, summary and image id into fields that addQuanZiTask
 * reads on its background thread. _bIsSubmit blocks further submissions until that task's
 * onPostExecute clears it.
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
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class QuanZiAdd extends BaseActivity {
	WebView myWebView;
	Button btnAddComment;
	/**
	 * Holds the photo directory while photo() prepares the camera, then the full path of the
	 * captured file in onActivityResult.
	 */
	private String picPath = null;
	private String sImageId;
	private String sImageUrl = "";

	String sUserName = "";
	String sPassword = "";
	
	String _Title = "";
	String _Summary = "";
	int _ImageId;
	String _resultMsg = "";
	/**
	 * Set by addQuanZi and cleared in onPostExecute, so a bridge call made while a submission is
	 * in flight is ignored rather than posting twice.
	 */
	Boolean _bIsSubmit = false;
	
	int iStateID = 0;
	int iUserID = 0;
	int iClassID = 2;
	int TO_SELECT_PHOTO = 1;
	/**
	 * Set to 1 by addimg just before the popup opens, and passed to the gallery picker as
	 * Config.MAX_NUM.
	 */
	int _iMaxImgNum = 0;//最大图片数
	
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT, so the captured image lands at a known path
	 * instead of coming back in the result Intent.
	 */
	private Uri photoUri;
	
	/**
	 * Endpoint that each shrunk image is posted to, in the form field filedata.
	 */
	private static String requestURL = "http://www.app-server.example/HttpHandler/UploadPicNew.aspx?imgtype=1";

	@SuppressLint("JavascriptInterface") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_add_quanzi);
		setBarTitle("发布圈子");
		setGoBackButton();	
		app = new App(this);
		
		btnAddComment = (Button)findViewById(R.id.btnSendTopic);
		btnAddComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read on every tap so a login made after this screen opened still counts;
				// addQuanZiTask later sends this value as userid.
				iUserID = OperatePreference.getIntPreference("userid", 0);
				if(iUserID>0){
					// The native side only asks the page to act, because the page holds the form
					// values and is expected to hand them back through the bridge.
					myWebView.loadUrl("javascript:mOutput.addQuanZi();");
				}else{
					app.toastMsg("请先登录");
				}				
			}
		});
		myWebView = (WebView)findViewById(R.id.myWebView);//初始化					
		setWebViewSetting(myWebView);
		// Exposes JSInterface to page scripts under the name BGM.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebView.loadUrl("file:///android_asset/App/topic/QuanZiAdd.html");//加载url
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page tries to follow goes to openLink, with this page as the
				// base; returning true stops the WebView from loading the link itself.
				openLink(myWebView, "file:///android_asset/App/topic/QuanZiAdd.html", url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}
	@Override
	public void goBack(){
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	/**
	 * Methods marked JavascriptInterface are called on a WebView background thread, which is why
	 * the ones that touch the UI post their work with runOnUiThread.
	 */
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity a) {
			super(a);
		}
		
		@Override
		@JavascriptInterface
		public void goBack(){
			QuanZiAdd.this.finish();
		}
		
		@JavascriptInterface
		public void confirmBack(){
			QuanZiAdd.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					app.alertMsg("提示","确定退出编辑吗？",new App.IAlertCallback(){
						@Override
						public void success() {
							QuanZiAdd.this.finish();
						}
					},true);
				}
			});
		}
		
		@JavascriptInterface
		public void addimg(){	
			QuanZiAdd.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_iMaxImgNum=1;
					new PopupWindows(QuanZiAdd.this, QuanZiAdd.this.myWebView.getRootView()); 
				}
			});
		}
		
		@JavascriptInterface
		public void addQuanZi(int imageid,String title,String summary){								
			if (!_bIsSubmit){
				_bIsSubmit = true;
				_Title = title;
				_Summary = summary;
				_ImageId = imageid;
   			    addQuanZiTask aTask  = new addQuanZiTask();
   			    aTask.execute(0);
			}
		}
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode==Config.SELECT_PIC_BY_TAKE_PHOTO){
    		if (resultCode==RESULT_OK){
        		picPath = FileUtils.getPhotoPath()+"yfyqbb_photo.jpg";
        		List<String> urlList = new ArrayList<String>();//实例化一个list
    			urlList.add(picPath);
    			toUploadFile(urlList);
            }
    	}
    	else if (requestCode==Config.SELECT_PIC_BY_PICK_PHOTO){ //选择多张图片上传返回信息
    		// The gallery picker signals success with result code 1 rather than RESULT_OK.
    		if (resultCode==1){
    			if (Bimp.drr.size()>0){ //如果图片在0个以上，则上传
    				List<String> listfile = new ArrayList<String>();//实例化一个list
    				for (int i = 0; i <Bimp.drr.size(); i++) {
    					String  sPhotoUrl=Bimp.drr.get(i);
    					listfile.add(sPhotoUrl);
    		        }
    				toUploadFile(listfile);
    			}
            }
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Creates the photo directory if needed and deletes any earlier capture, so the file uploaded
     * after RESULT_OK comes from this shot.
     */
    public void photo(){
 	   picPath = FileUtils.getPhotoPath();
 	   File file = new File(picPath);
        if (!file.exists()) {		        	
           	file.mkdirs();// 创建文件夹
 	   }
        File  photoFile = new File(file, "yfyqbb_photo.jpg");
		if(photoFile.exists()){
			photoFile.delete();
		}
		photoUri= Uri.fromFile(photoFile);			
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);			
		startActivityForResult(openCameraIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);
   }
    
	/**
	 * Builds a full-screen popup anchored to the bottom and shows it during construction, so
	 * creating an instance is enough to display it.
	 */
	public class PopupWindows extends PopupWindow {  
		    @SuppressWarnings("deprecation")  
			public PopupWindows(Context mContext, View parent) {  
		        View view = View.inflate(mContext, R.layout.item_popupwindows, null);  
		        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));  
		        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
		        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));  
		        setWidth(LayoutParams.FILL_PARENT);  
		        setHeight(LayoutParams.FILL_PARENT);  
		        // PopupWindow needs a background drawable for outside touches and the back key to
		        // dismiss it; an empty BitmapDrawable provides one without drawing anything.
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
	            		photo();
		                dismiss();  
		            }  
		        });  
		        btnPhoto.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the shared Bimp selection and the picker's temp directory so an
						// earlier selection does not leak into this result; a failure here is
						// swallowed so the picker still opens.
						try{
							Bimp.bmp.clear();
							Bimp.drr.clear();
							Bimp.max=0;
							com.valnelor.getphoto.FileUtils.deleteDir();
						}catch(Exception e){
						}
						Intent intent=new Intent(QuanZiAdd.this,GetPicActivity.class);
						intent.putExtra(Config.MAX_NUM,_iMaxImgNum);
						startActivityForResult(intent, Config.SELECT_PIC_BY_PICK_PHOTO);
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
	
	private static String jsString(String value)
	{
		return JSONValue.toJSONString(value).replace("%", "\\u0025");
	}
	
	/**
	 * Uploads each path with its own client, so responses arrive asynchronously and in any order.
	 * Files are numbered from 1 and shrunk to temp_small1.jpg, temp_small2.jpg and so on, so
	 * concurrent uploads never share a copy. A missing path shows a toast and is skipped, but its
	 * number is still used up.
	 */
	private void toUploadFile(List<String> listUrls)
	{
		app.toastMsg("正在上传图片...");
		
		try{		
			int iNO = 0;
			for(String url : listUrls) { 
				iNO = iNO+1;
				File file=new File(url);
				if(file.exists()) {
					String sSmallPath = FileUtils.getPhotoPath() + "temp_small" + iNO + ".jpg";
					FileUtils.setSmallPic(url, sSmallPath);
					File fUpload = new File(sSmallPath);
					 AsyncHttpClient client = new AsyncHttpClient();
					 RequestParams params = new RequestParams();
					 params.put("filedata", fUpload);
		          client.post(requestURL, params, new AsyncHttpResponseHandler() {							      								        
							@Override
							public void onFinish() {
								super.onFinish();
							}
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) { 
								try{
									String sRet = new String(responseBody);		
									try {
										JSONParser jsonParser = new JSONParser();
										JSONObject jsonObject = (JSONObject)jsonParser.parse(sRet);
										Boolean bIsSuccess = (Boolean) jsonObject.get("IsSuccess");
										String msg = jsonObject.get("Msg").toString();
										if (bIsSuccess==true) {										
											JSONObject info = (JSONObject) jsonObject.get("Info");
											String sImageId = info.get("ImageId").toString();
											String sImageUrl = info.get("ImageUrl").toString();
											String sJs = String.format("javascript:mOutput.addImg(%s,%s);", jsString(sImageId),jsString(sImageUrl));
											myWebView.loadUrl(sJs);
										}
										else{
											app.alertMsg("提示",msg);
										}
									} catch (ParseException e) {
									}
									
								}catch (Exception e) {
									app.toastMsg("上传失败");
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) { // 请求失败 
								app.toastMsg("上传失败");
							}								
						}); 		         
				}
				else { 
					app.toastMsg("上传文件不存在");
				}        	  
	      }// end for	
		}catch(Exception e)
		{
		}
	}
	
	/**
	 * Shows progress before the post and hides it afterwards. doInBackground returns 1 for success
	 * or -1 for failure and leaves the message in _resultMsg for onPostExecute.
	 */
	class addQuanZiTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);	
			// Clearing the flag here lets the user submit again after a failure.
			_bIsSubmit = false;
			if (result==-1){
				app.toastMsg(_resultMsg);
			}
			else{
				// On success, the dialog's callback returns result code 1 to the caller and then
				// closes the form.
				app.alertMsg("提示", _resultMsg,new App.IAlertCallback(){
					@Override
					public void success() {
						Intent intent = new Intent();
						setResult(1, intent);
						finish();
					}					
				},false);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The server field names differ from the local ones: theme carries _Title and remark
			// carries _Summary.
			Map<String, String> map = new HashMap<String, String>();
			map.put("theme", _Title);
			map.put("userid", String.valueOf(iUserID));
			map.put("remark", _Summary);
			map.put("imageId", String.valueOf(_ImageId));
			Integer integer = null;
			try {	
				InputStream is = CUtility.getInputStreamByPost("http://www.app-server.example/mob/json/Theme/ThemeIndex.aspx?type=3001",map, "UTF-8");
				byte[] data = CUtility.readStream(is);
				String sRet = new String(data);
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = (JSONObject) jsonParser.parse(sRet);
				Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess");//返回值
				// A missing or non-Boolean IsSuccess throws here, and the catch then substitutes
				// the generic error message with result -1.
				if (IsSuccess == true) {
					_resultMsg = jsonObject.get("Msg").toString();
					integer = 1;
				} else {
					_resultMsg = jsonObject.get("Msg").toString();
					integer = -1;
				}
			} catch (Exception e) {
				_resultMsg = "提交时发生了错误，请稍后再试";
				integer = -1;
			}
			return integer;			
		}
		
	}
}
