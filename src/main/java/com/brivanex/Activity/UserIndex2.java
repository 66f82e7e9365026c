/*
 * Shows a user-center screen whose content is a bundled HTML page in a WebView, chosen by a stored
 * login flag: the logged-out page when "loginstate" is 0, the logged-in page otherwise. When a
 * page finishes loading while logged in, the activity calls page JavaScript to fetch user info,
 * the unread message count and update info, and hides the native About and Register buttons. When
 * logged out, it shows them. onResume re-reads the flag, so returning from login or settings
 * refreshes the page. Page scripts call back through the JSInterface bound as "BGM" to open other
 * screens or share, while links inside the WebView stay on asset URLs or go to an external viewer.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.riji.ImportImages;
import com.valnelor.setting.SettingUserInfo;
import com.valnelor.user.Message;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

//用户中心
public class UserIndex2 extends BaseActivity {
	WebView myWebView;
	
	Button btnAbout,btnRegister;
	//登录标志
	int iLoginState=0;
	/**
	 * Stays 1 until the first onPageFinished. onResume runs right after onCreate, and this flag
	 * lets it skip reloading before that first load completes.
	 */
	int iIsFirstOpen=1;
	//用户id
	int iUserID=0;
	//当前版本号
	int iNowVerSionCode=0;
	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonghu);
		//把登录数据初始化
		OperatePreference.EditIntPreference("login1", 0);
		btnAbout=(Button)findViewById(R.id.btnAbout);
		btnRegister=(Button)findViewById(R.id.btnRegister);
		setBarTitle("用户中心");		
		myWebView=(WebView)findViewById(R.id.myWebView_topiclist); 
		//获取当前的版本号
		try {
			// The installed versionCode is later passed to the page's getUpdateInfo. If the lookup
			// throws, a fixed fallback is used so the page still receives a number.
			iNowVerSionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; 
		} catch (Exception e) {
			iNowVerSionCode=260;
		}
		//设置webviewsetting
		setWebViewSetting(myWebView);
		//设置webview可以调用js方法		
		myWebView.addJavascriptInterface(new JSInterface(UserIndex2.this), "BGM");
		//从偏好信息里面读取登录标志
		iLoginState=OperatePreference.getIntPreference("loginstate", 0);
		//如果没有登录，那么就载入未登录首页
		if(iLoginState==0){
			// Any stored value other than 0 takes the logged-in branch here, while onPageFinished
			// and onResume test for exactly 1.
			myWebView.loadUrl("file:///android_asset/App/UserCenter/LoginState0.html");
		}
		//否则载入已登录首页
		else{
			//获取用户id，读取用户信息
			iUserID=OperatePreference.getIntPreference("userid", 0);
			myWebView.loadUrl("file:///android_asset/App/UserCenter/yonghu.html");
		}
		// webview加载逻辑
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in every case keeps the WebView from navigating on its own. Asset
				// URLs are loaded explicitly, and anything else is handed to openExternal.
				if(isAssetUrl(url)){
					myWebView.loadUrl(url);
				}
				else{
					openExternal(url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every load, including the asset pages loaded from onResume, so the
				// logged-in fetches repeat each time yonghu.html finishes. The javascript: calls
				// are issued only once the page's functions exist.
				super.onPageFinished(view, url);
				//第一次载入结束
				iIsFirstOpen = 0;
				//清空webview缓存
				view.clearCache(true);
				//如果是已登录，获取用户信息
				if(iLoginState==1){
					//获取用户id
					iUserID=OperatePreference.getIntPreference("userid", 0);
					//获取用户信息
					myWebView.loadUrl("javascript:getUserInfo("+iUserID+");getNewMessageNum("+iUserID+");");
					//检测版本信息
					myWebView.loadUrl("javascript:getUpdateInfo("+iNowVerSionCode+")");
					
					btnAbout.setVisibility(View.GONE);
					btnRegister.setVisibility(View.GONE);
				}
				else{
					btnAbout.setVisibility(View.VISIBLE);
					btnRegister.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
		});
		//关于按钮
		btnAbout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(UserIndex2.this,UserSetting.class);
				intent.putExtra("IsBabyInfo", 2);
				startActivity(intent);
			}});
		//注册按钮
		btnRegister.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				OperatePreference.EditIntPreference("userindex_loginsuccess", 0);
				//跳转至登录
				Intent intent=new Intent(UserIndex2.this,Login.class);
				intent.putExtra("Register", 1);
				startActivity(intent);
			}});
	}
	private boolean isAssetUrl(String url) {
		return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
	}
	/**
	 * Any activity handling ACTION_VIEW may open the URL. If none exists or the start fails, the
	 * exception is swallowed and nothing happens.
	 */
	private void openExternal(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//从偏好信息里面读取登录标志
		iLoginState=OperatePreference.getIntPreference("loginstate", 0);
		//如果已登录，刷新已登录首页；否则载入未登录首页
		if(iLoginState==1){
			//获取用户id的时候对已登录状态判断，未登录状态下用户id为0
			iUserID=OperatePreference.getIntPreference("userid", 0);
			// Before the first load finishes, the page from onCreate is left to its own
			// onPageFinished. After that, if the logged-in page is already showing, its data is
			// refreshed through JavaScript without a reload. Otherwise, for example when the
			// logged-out page was showing before a login, yonghu.html is loaded and onPageFinished
			// does the fetches.
			if(iIsFirstOpen==0){
				if(myWebView.getUrl().equals("file:///android_asset/App/UserCenter/yonghu.html")){
					myWebView.loadUrl("javascript:getNewMessageNum("+iUserID+");getUserInfo("+iUserID+")");
				}
				else{
					myWebView.loadUrl("file:///android_asset/App/UserCenter/yonghu.html");
				}
			}
			btnAbout.setVisibility(View.GONE);
			btnRegister.setVisibility(View.GONE);
		}
		else{
			// The logged-out page is reloaded on every resume, even if it is already showing.
			myWebView.loadUrl("file:///android_asset/App/UserCenter/LoginState0.html");
			btnAbout.setVisibility(View.VISIBLE);
			btnRegister.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean value;
		 // The back key is consumed and a confirm dialog is shown instead of finishing. Confirming
		 // ends the whole process, and cancelling only dismisses the dialog.
		 if(keyCode ==KeyEvent.KEYCODE_BACK){
					//显示退出提示框
					new AlertDialog.Builder(this)
					.setTitle("确定退出？")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						};
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					value=true;					
		   }
		   else{
			     value = super.onKeyDown(keyCode, event);
		   }
		 return value;
		}
	//接口的定义
    public class JSInterface extends JSInterfaceBase{
    	public JSInterface(Activity a) {
    		super(a);
    	}
    	//跳转到其他页面
       @JavascriptInterface
		public void gotoOtherPage(int typeid){
			Intent intent;
			// typeid 1 to 9 each pick a target screen. Cases 5, 6 and 7 all open UserIndexInfoList
			// and differ only in the "type" extra (1, 2, 3), and any other value does nothing.
			switch(typeid){
			case 1:
				//偏好设置
				intent=new Intent(UserIndex2.this,UserSetting.class);
				startActivity(intent);
				break;
			case 2:
				//我的消息
				intent=new Intent(UserIndex2.this,Message.class);
				startActivity(intent);
				break;
			case 3:
				//相册
				intent=new Intent(UserIndex2.this,ImportImages.class);
				startActivity(intent);				
				break;
			case 4:
				//用户信息
				intent=new Intent(UserIndex2.this,SettingUserInfo.class);
				startActivity(intent);	
				break;
			case 5:
				intent=new Intent(UserIndex2.this,UserIndexInfoList.class);
				intent.putExtra("type",1);
				startActivity(intent);	
				break;
			case 6:
				intent=new Intent(UserIndex2.this,UserIndexInfoList.class);
				intent.putExtra("type",2);
				startActivity(intent);	
				break;
			case 7:
				intent=new Intent(UserIndex2.this,UserIndexInfoList.class);
				intent.putExtra("type",3);
				startActivity(intent);	
				break;	
			case 8:
				intent=new Intent(UserIndex2.this,UserIndex.class);
				startActivity(intent);	
				break;	
			case 9:
				//关联账号
				intent=new Intent(UserIndex2.this,LoginBindThirdPart.class);
				startActivity(intent);	
				break;	
			}			
		}
		//跳转到关于
       @JavascriptInterface
		public void gotoAbout(){
			Intent intent=new Intent(UserIndex2.this,UserSetting.class);
			intent.putExtra("IsBabyInfo", 2);
			startActivity(intent);
		}
		//跳转到注册
       @JavascriptInterface
		public void gotoRegister(){
			// Clears "userindex_loginsuccess" before opening Login, just like the native Register
			// button. The "Register" extra of 1 is what separates this from gotoLogin, which omits
			// it.
			OperatePreference.EditIntPreference("userindex_loginsuccess", 0);
			//跳转至登录
			Intent intent=new Intent(UserIndex2.this,Login.class);
			intent.putExtra("Register", 1);
			startActivity(intent);								
		}
		//跳转到登录
       @JavascriptInterface
		public void gotoLogin(){
			OperatePreference.EditIntPreference("userindex_loginsuccess", 0);
			//跳转至登录
			Intent intent=new Intent(UserIndex2.this,Login.class);
			startActivity(intent);			
			
		}
		//跳转分享
       @JavascriptInterface
  		public void gotoShare(){
        	// The shared content is the fixed text with the Config.URL_APP link appended. Both
        	// image arguments use the same logo URL, and all five values go to the base class's
        	// gotoShare.
        	String _ShareUrl=Config.URL_APP;
        	String _ShareSmallImageUrl="http://www.app.example/images/logo/logo.jpg";
        	String _ShareBigImageUrl="http://www.app.example/images/logo/logo.jpg";
        	String _ShareTitle="我正在用【孕妇孕期必备】，孕产APP，它最贴心。孕期百科、待产清单、育儿贴士、囤货经验，应有尽有。萌宝、辣妈、美食、尖货，美好与正能量的聚集地。和数千万妈咪在一起分享讨论，来下载看看吧。";
        	String _ShareContent="我正在用【孕妇孕期必备】，孕产APP，它最贴心。孕期百科、待产清单、育儿贴士、囤货经验，应有尽有。萌宝、辣妈、美食、尖货，美好与正能量的聚集地。和数千万妈咪在一起分享讨论，来下载看看吧。"+_ShareUrl;
        	super.gotoShare(_ShareUrl, _ShareBigImageUrl, _ShareSmallImageUrl, _ShareTitle, _ShareContent);
        }
        
    }



}
