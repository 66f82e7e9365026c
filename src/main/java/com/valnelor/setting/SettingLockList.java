/*
 * Shows the security settings page and keeps its lock switch in step with the "lock1" preference.
 * A stored 0 means off and any other value means on. The activity pushes that state to the page by
 * calling showLock(0) or showLock(1), both when the page finishes loading and in onResume. When
 * the page calls gotosetlock, a current state of 0 opens SettingLockContent to draw a pattern. Any
 * other state clears lock1 and refreshes the switch directly.
 */
package com.valnelor.setting;

import android.content.Intent;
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

public class SettingLockList extends BaseActivity {	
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
		setBarTitle("安全设置");
		setGoBackButton();
		btnSave=(Button)findViewById(R.id.btnSave);
		btnSave.setVisibility(View.GONE);
		
		myWebView=(WebView)findViewById(R.id.myWebView); 
		setWebViewSetting(myWebView); 
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		
		String sUrl="file:///android_asset/App/UserSetting/LockList.html";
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
		            // The page's showLock function exists only after loading. onResume also runs
		            // right after onCreate, possibly before the page has loaded, so this call
		            // covers the first display.
		            int isOpenLock=OperatePreference.getIntPreference("lock1", 0);
					// Any non-zero stored value, not only 1, is shown as locked.
					if (isOpenLock == 0) {
						myWebView.loadUrl("javascript:showLock(0);");
					} else {
						myWebView.loadUrl("javascript:showLock(1);");
					}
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
	 
	@Override
	protected void onResume() { 
		super.onResume(); 
		// This catches the return from SettingLockContent, where lock1 may have just been set to
		// 1.
		int isOpenLock=OperatePreference.getIntPreference("lock1", 0);
		if (isOpenLock == 0) {
			myWebView.loadUrl("javascript:showLock(0);");
		} else {
			myWebView.loadUrl("javascript:showLock(1);");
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
	
	public class JSInterface {
		@JavascriptInterface
		public void gotosetlock(final int islocked) {
			SettingLockList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// islocked is the state the page currently shows: 0 means the user is turning
					// the lock on, so a pattern must be drawn first.
					if(islocked==0){
						Intent intent = new Intent(SettingLockList.this,SettingLockContent.class);  
						startActivity(intent);
					}else{
						// Only the on/off flag is cleared; the stored "lock3" value is left as it
						// is. The page is updated here because no resume follows.
						OperatePreference .EditIntPreference("lock1", 0);
						myWebView.loadUrl("javascript:showLock(0);");
					}
				}
			});
		}
	}
	 
}
