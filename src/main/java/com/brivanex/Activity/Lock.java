/*
 * Shows a lock screen page from bundled HTML and keeps lock state in the "lock2" and "lock4" int
 * preferences. onCreate resets lock4. After the page loads, it receives the stored lock3 string
 * and the user id. The "BGM" bridge lets the page unlock (clearing lock2 and closing) or open
 * Login, where forselogin also sets lock4 to 1. onResume closes the screen whenever lock2 is 0,
 * and the back key is swallowed, so the page's unlock call is the way out while lock2 stays
 * non-zero.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.config.OperatePreference;

public class Lock extends Activity {
	WebView myWebView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock);
		// Cleared on every creation; forselogin is the only place here that sets it to 1.
		OperatePreference.EditIntPreference("lock4", 0);
		myWebView = (WebView) findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(), "BGM");
        myWebView.loadUrl("file:///android_asset/App/Lock.html");
        myWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		if (isAssetUrl(url)) {
        			myWebView.loadUrl(url);
        		} else {
        			try {
        				Lock.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        			} catch (ActivityNotFoundException e) {
        			}
        		}
        		return true;
    		}
        	//显示网页结束时执行的操作
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			
    			super.onPageFinished(view, url);
    			// Inserted unescaped into a single-quoted JavaScript literal; with nothing stored
    			// the call is init('').
    			String sPwdString = OperatePreference.getStringPreference("lock3", "");
    			myWebView.loadUrl("javascript:init('" + sPwdString + "')");
    			int userid = OperatePreference.getIntPreference("userid", 2);
    			// Two separate javascript: loads, so init runs before initImg.
    			myWebView.loadUrl("javascript:initImg(" + userid + ")");
    		}
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {  
    			    super.onPageStarted(view, url, favicon);	
    		}
        });
	}
	
	private static boolean isAssetUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}
	
	@Override
	protected  void onResume()
	{
		super.onResume();
        // Also runs on return from Login, so a lock2 cleared meanwhile makes the screen close
        // itself.
        if(OperatePreference.getIntPreference("lock2", 0) == 0)
        	this.finish();
	}
	
	public class JSInterface{
		@JavascriptInterface	
	    public void unlock()
	    {
			// Cleared before finish so any later check of lock2 sees the screen as unlocked.
			OperatePreference.EditIntPreference("lock2", 0);
			Lock.this.finish();
	    }
		
		@JavascriptInterface	
	    public void forselogin()
	    {
			// Lock stays in the back stack beneath Login and re-checks lock2 in onResume when
			// shown again.
			OperatePreference.EditIntPreference("lock4", 1);
			Intent intent = new Intent(Lock.this, Login.class);
			Lock.this.startActivity(intent);
	    }
		
		@JavascriptInterface
		public void gotoLogin()
		{
			Intent intent = new Intent(Lock.this, Login.class);
			Lock.this.startActivity(intent);
		} 
	}
	
	/**
	 * JavaScript must be enabled for both the BGM bridge and the javascript: calls in
	 * onPageFinished.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebViewSetting(WebView webView) {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
		webView.getSettings().setJavaScriptEnabled(true); // 设置使 WebView 支持 JavaScript 脚本。
		webView.getSettings().setDefaultTextEncodingName("utf-8");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blnReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Skipping super.onKeyDown means the default back handling never starts, so back does
			// not close the lock screen.
			blnReturn = false;
		} else {
			blnReturn = super.onKeyDown(keyCode, event);
		}
		return blnReturn;
	}
}
