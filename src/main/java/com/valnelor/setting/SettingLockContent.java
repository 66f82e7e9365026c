/*
 * Shows a page where the user draws an unlock pattern. When the page calls savePassword through
 * the "BGM" bridge, the drawn value is stored under "lock3" and "lock1" is set to 1. The screen
 * then closes. The shared Save button is hidden because the page starts the save itself.
 */
package com.valnelor.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.config.OperatePreference;

public class SettingLockContent extends BaseActivity {	
	WebView myWebView;
	
	Button btnSave;
	int iUserID=0;
	String sUserName="";
	String sPassword="";
	float fHeight=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_webview);
		setBarTitle("绘制密码");
		setGoBackButton();
		btnSave=(Button)findViewById(R.id.btnSave);
		// The layout is shared with the other setting screens, but saving here is started only by
		// the page.
		btnSave.setVisibility(View.GONE);
		
		myWebView=(WebView)findViewById(R.id.myWebView); 
		setWebViewSetting(myWebView);
		
		// Registered before the page loads so the page script can call BGM.savePassword.
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		
		String sUrl="file:///android_asset/App/UserSetting/LockContent.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){ 
		    @Override 
		    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		    	myWebView.loadUrl(url);
		        return true; /*返回false，当发生跳转时，调用系统internet浏览器，返回true，返回自己*/ 
		    } 
		    @Override 
		    public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		    } 
		    @Override 
		    public void onPageStarted(WebView view, String url, Bitmap favicon) { 
		            super.onPageStarted(view, url, favicon);
		    } 
		    @Override 
		    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		          super.onReceivedError(view, errorCode, description, failingUrl);
		    } 
		});
	}
	
	public class JSInterface {
		@JavascriptInterface
		public void savePassword(String pwd) {
			// The value from the page is stored as given. Setting lock1 to 1 marks the lock as on,
			// and SettingLockList reads that flag in onResume.
			OperatePreference. EditStringPreference("lock3", pwd);
			OperatePreference. EditIntPreference("lock1", 1);
			// No result is set; the list screen learns of the change by re-reading lock1 when it
			// resumes.
			finish();
		}
	}
	 
	
	// 判断Title点击 哪一个按钮
	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
