/*
 * Shows the user's profile as a local HTML page in a WebView and links it to native screens. The
 * page calls the "BGM" bridge to open an editor activity for each field with request code 1. When
 * an editor returns result 1, refreshPage pushes the stored name, email and user id back into the
 * page and reloads the avatar. refreshPage also runs after every page load. Changing the avatar
 * uses a bottom popup that offers the camera or a gallery picker; onActivityResult passes the
 * chosen path to toUploadFile, which shrinks the image and posts it to the server.
 */
package com.valnelor.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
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
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valnelor.getphoto.GetPicActivity;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.Bimp;
import com.brivanex.config.Config;
import com.brivanex.config.FileUtils;
import com.brivanex.config.OperatePreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;

public class SettingUserInfo extends BaseActivity {
	/**
	 * File URI that photo() hands to the camera as its output target.
	 */
	private Uri photoUri;
	

	/**
	 * photo() sets this to the photo directory only; onActivityResult later replaces it with the
	 * full file path.
	 */
	private String picPath = null;
	int iCommentID = 0;
	WebView myWebView;
	String sUrl = "";
	/**
	 * Read once in onCreate, with 0 if no user is stored; refreshPage and the upload URL both use
	 * it.
	 */
	int iUserID = 0;
	int iIsBabyInfo = 0;
	String sUserName, sYCQ;
	String sEmail;
	int iNowVerSionCode = 0;


	 @Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.userindex_content);
	setBarTitle("个人信息");
	
	// Falls back to 0 when the caller passes no extra.
	iIsBabyInfo = getIntent().getIntExtra("IsBabyInfo", 0);
	

	Button btnSetRead = (Button) findViewById(R.id.btnSetRead);
	// The null check lets this layout omit the button.
	if (btnSetRead != null) { btnSetRead.setVisibility(View.GONE); }
	
	iUserID = OperatePreference.getIntPreference("userid", 0);
	sUserName = OperatePreference.getStringPreference("username", "");
	sYCQ = OperatePreference.getStringPreference("yuchanqi", "点击设置");
	sEmail = OperatePreference.getStringPreference("email", "");
	
	// A stored date of 1970-1-1 is treated as a marker and shown as a fixed label instead of a
	// date.
	if(sYCQ.equals("1970-1-1") )
		sYCQ = "备孕中";

	 setGoBackButton();

	// 拿到webview
	myWebView = (WebView)findViewById(R.id.myWebview_userindex_content);
	setWebViewSetting(myWebView);
	
	// The bridge is registered before the first loadUrl, so page script can reach "BGM" from the
	// first load on.
	myWebView.addJavascriptInterface(new JSInterface(),"BGM");
	sUrl = "file:///android_asset/App/UserSetting/UserInfo.html";
	myWebView.loadUrl(sUrl);
	myWebView.setWebViewClient(new WebViewClient() {

	// 设置webview中点击链接在webview打开
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView instead
			// of an external browser.
			myWebView.loadUrl(url);
		return true;
		}

		public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Runs after every finished load, including reloads from reloadUrl, so the page
				// fields are refilled each time.
				refreshPage();
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}
		
	});
	
	}			
	
	/**
	 * Page script calls these methods on a WebView background thread, so methods that touch the
	 * WebView or show views post that work to the UI thread.
	 */
	public class JSInterface
	{
		@JavascriptInterface
		public void reloadUrl()
		{
			SettingUserInfo.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void gotoChangeFigure()
		{
			SettingUserInfo.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new PopupWindows(SettingUserInfo.this, myWebView);
				}
			});
		}
		
		@JavascriptInterface
		public void goBack()
		{
			finish();
		}
		
		@JavascriptInterface
		public void gotoSettingCity()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingProvince.class);  
			// Every field editor uses request code 1; onActivityResult refreshes the page only
			// when the editor also returns result 1.
			startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingState()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingState.class);  
		    startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingUserName()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingUserName.class);  
            startActivityForResult(intent, 1);
        }
		
		@JavascriptInterface
		public void gotoSettingYCQ()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingYuChanQi.class);  
            startActivityForResult(intent, 1);
        }
		
		@JavascriptInterface
		public void gotoSettingBirthday()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingBabyBirthday.class);  
            startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingSex()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingBabySex.class);  
            startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingXiaoMing(String xiaoming)
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingXiaoMing.class);
			intent.putExtra("XiaoMing", xiaoming);
            startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingWeight()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingWeight.class);  
            startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingHeight()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingHeight.class);  
            startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSettingPassword()
		{
			Intent intent = new Intent(SettingUserInfo.this, SettingPassword.class);  
            // Started without a request code, so nothing is refreshed when this screen closes.
            startActivity(intent);
		}
		@JavascriptInterface
		public void setYongPinState(int id)
		{
			// Stores the id from the page unchanged.
			OperatePreference.EditIntPreference("yongpin_checkedno", id);
		}
	}
	
	public void goBack()
	{
		finish();
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// SettingUserName and SettingWeight call setResult(1) on success, which lands here and
		// repopulates the page.
		if(resultCode==1 && requestCode==1)
		{
			refreshPage();
		}
		if(requestCode == Config.SELECT_PIC_BY_TAKE_PHOTO) {
			if( resultCode == RESULT_OK  ) { 
				// Rebuilds the path from the same directory and file name that photo() used,
				// because picPath held only the directory at that point.
				picPath = FileUtils.getPhotoPath()+"yfyqbb_photo.jpg";
				Log.e("上传图片", "最终选择的图片="+picPath);
				List<String> urlList = new ArrayList<String>(); 
				
				urlList.add(picPath);
			
				toUploadFile(urlList);
			}
		}
		else if(requestCode == Config.SELECT_PIC_BY_PICK_PHOTO) {
			// The picker reports success with result code 1, not RESULT_OK.
			if( resultCode == 1  ) { 
				// The picker was opened with a limit of one, so only the first entry is used; an
				// empty list uploads nothing.
				if(Bimp.drr.size()>0) {				
	             String sPhoto = Bimp.drr.get(0);
	             
	             List<String> urlList = new ArrayList<String>(); 
								
					urlList.add(sPhoto);
				
					toUploadFile(urlList);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	// 转义后可安全放入JS单引号字符串
	static String escapeJs(String s)
	{
		// String.valueOf turns null into "null". Backslashes are doubled first so the backslashes
		// added before quotes are not doubled again, e.g. a'b\ becomes a\'b\\.
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public void refreshPage()
	{		
		// Re-read because the editors write these preferences, e.g. SettingUserName saves
		// "username" on success.
		sUserName = OperatePreference.getStringPreference("username", "");
		sEmail = OperatePreference.getStringPreference("email", "");
		
		myWebView.loadUrl("javascript:$('#divUserName').html('" +escapeJs(sUserName)+"')");
		myWebView.loadUrl("javascript:setEmail('"+escapeJs(sEmail)+"');");
		//通过JS load数据
		myWebView.loadUrl("javascript:getBabyInfo("+iUserID+");");
		
		//重新加载头像
		Random r = new Random();
		// A value from 0 to 999 in the query string changes the image URL so the WebView fetches
		// the new avatar instead of a cached copy; two refreshes draw the same number 1 time in
		// 1000.
		int iRandomNum = r.nextInt(1000);
		myWebView.loadUrl("javascript:$('#imgFigure').attr('src', 'http://user.babyapp.example/images/usericon/"+iUserID+".jpg?id="+iRandomNum+"');");
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back closes the activity directly instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The constructor builds and shows the popup at once, so creating an instance is all a caller
	 * does.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable together with focusable and outside-touchable lets a touch
			// outside the popup or the back key dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button btnPhoto = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			
		
			//拍照
			btnCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			//从手机内存选择
			btnPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
						// Clears the shared static picker state before opening the picker, so its
						// result holds only the new choice; failures here are ignored.
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.max=0;
						com.valnelor.getphoto.FileUtils.deleteDir();
					}catch (Exception e) {}
					
					Intent intent = new Intent(SettingUserInfo.this,GetPicActivity.class);
					intent.putExtra(Config.MAX_NUM, 1);
					startActivityForResult(intent, Config.SELECT_PIC_BY_PICK_PHOTO);
					
					dismiss();
				}
			});
			//取消按钮
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	/*
	 * 拍照存储的文件路径
	 */
	public void photo() {
		// picPath holds only the directory here; onActivityResult appends the file name.
		picPath = FileUtils.getPhotoPath();
		File vDirPath = new File(picPath); 
		if (!vDirPath.exists()) {
			vDirPath.mkdirs();
		}
		File vFile = new File(vDirPath, "yfyqbb_photo.jpg");

		// Deleting an earlier capture means the existence check in toUploadFile reflects only the
		// new photo.
		if (vFile.exists()) {
			vFile.delete();
		}
		photoUri = Uri.fromFile(vFile);
		
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
		// reads the file and ignores the returned data.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(openCameraIntent, Config.SELECT_PIC_BY_TAKE_PHOTO);
	}
		
/**
 * Numbers the paths from 1, writes a shrunken copy of each as temp_small1.jpg, temp_small2.jpg and
 * so on, and posts it as "filedata". Posts are asynchronous and the loop does not wait for them;
 * each one shows and closes its own progress dialog. A missing file shows a toast, and any other
 * exception ends the loop silently.
 */
private void toUploadFile(List<String>  listUrls){
	try{
		
		int iNO = 0;
		for (String url : listUrls) {
			iNO++;
			final File file = new File(url);
			if (file.exists()) {
				String sYaSuoPicFile = FileUtils.getPhotoPath() +"temp_small"+ iNO + ".jpg"; 
				FileUtils.setSmallPic(url, sYaSuoPicFile); 				
				final File file2 = new File(sYaSuoPicFile);
				
				AsyncHttpClient client = new AsyncHttpClient();
				 RequestParams params = new RequestParams();
				 params.put("filedata", file2);
				 String requestURL = "http://user.babyapp.example/HttpHandler/SaveFigure.aspx?Userid=" + iUserID;
				 // The handler is created on the UI thread here, so the library delivers its
				 // callbacks there and they can touch the WebView.
				 client.post(requestURL, params, new AsyncHttpResponseHandler() {
			            @Override
			            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			            	
			            	try{
			            		Random r = new Random();
								int iRandomNum = r.nextInt(1000);
								// The reply body is not read; any success status reloads the
								// avatar with a fresh random query.
								myWebView.loadUrl("javascript:$('#imgFigure').attr('src','http://user.babyapp.example/images/usericon/"+iUserID+".jpg?id="+iRandomNum+"');");
							
			            		} catch (Exception e) {
			            			Toast.makeText(SettingUserInfo.this, "上传失败", Toast.LENGTH_LONG).show();
			            		}
			                
			            }

			            @Override
			            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			                Toast.makeText(SettingUserInfo.this, "上传失败", Toast.LENGTH_SHORT).show();
			            }
			            
			            @Override
			            public void onFinish(){
			            	super.onFinish(); 
			            	closeProgress();
			            }
			            
			            @Override
			            public void onStart()
			            {
			            	super.onStart();
			            	showProgress("正在上传...");
			            }
				 });
			} else {
				Toast.makeText(this, "上传文件不存在", Toast.LENGTH_SHORT).show();
			}
		}
		
	}catch(Exception e){}
}


}
