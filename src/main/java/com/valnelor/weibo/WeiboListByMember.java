/*
 * Shows one member's list: it reads a display name and member id from the starting Intent, loads a
 * bundled HTML page, and after each page load calls the page's gotoState function with the id.
 * Links load in the same WebView, and the back key closes the screen.
 */
package com.valnelor.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;

public class WeiboListByMember extends BaseActivity {

	WebView myWebView;
	
	String sUrl = "";
	String sWeiboName = "";
	int iMemberID = 0;
	
	@SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.weibolist);
		
		Intent intent = this.getIntent();
		// getStringExtra yields null when the caller omitted "WeiboName", and a missing "MemberID"
		// falls back to 0.
		sWeiboName = intent.getStringExtra("WeiboName");
		iMemberID  = intent.getIntExtra("MemberID", 0);
		
		super.setBarTitle(sWeiboName);
		
		setGoBackButton();
		
		addAd();
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		
		super.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/weibo/WeiboListByMember.html";
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				// Loading the link here keeps navigation inside this WebView, so onPageFinished
				// fires again for the new page.
				myWebView.loadUrl(url);
	           return true; 
	        }
	        
			@Override
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            
	            // Runs after every finished load, not only the first; for member id 42 this
	            // evaluates "javascript:gotoState(42)".
	            myWebView.loadUrl("javascript:gotoState(" + iMemberID + ")");
	            
	        }
	    }) ;
	}
	
	
	/**
	 * Adds no methods, so the page gets only what the base bridge class exposes.
	 */
	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity context)
		{
			super(context);
		}
		
		
	}
	
	
	public void goBack(){
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		boolean flag = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag		= true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
