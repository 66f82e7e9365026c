/*
 * Shows a list of featured topics from a bundled HTML asset in a WebView, with a JavaScript bridge
 * named "BGM". The bridge lets the page reload itself, open web links and open a detail screen.
 * Non-asset links and gotoHtml both hand their URL to PageBrowserNew through the "htmlurl1"
 * preference, with no ad extra.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class TopicJingPin extends BaseActivity {
	
	WebView myWebView;
	String sUrl = "";
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		setBarTitle("精品贴");
		
		setGoBackButton();
		
		addAd();
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl = "file:///android_asset/App/topic/JingPin.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Asset URLs load in place; others are stored in "htmlurl1" and opened in
				// PageBrowserNew, and returning true stops this WebView from loading them too.
				if (url != null && url.startsWith("file:///android_asset/")) {
					myWebView.loadUrl(url);
				} else {
					OperatePreference.EditStringPreference("htmlurl1", url);
					Intent intent = new Intent(TopicJingPin.this, PageBrowserNew.class);
					startActivity(intent);
				}
				return true;
			}
		});
	}
	
	@Override
	public void goBack() {
		finish();
	}
	
	public class JSInterface extends JSInterfaceBase
	{
		public JSInterface(Activity mActivity) {
			super(mActivity);
		}
		
		@JavascriptInterface
		public void reloadUrl(){
	    	// Bridge calls arrive off the UI thread, so the reload is posted to it before touching
	    	// the WebView.
	    	TopicJingPin.this.runOnUiThread(new Runnable() {
	    		@Override
	    		public void run() {
	    			myWebView.loadUrl(sUrl);
	    		}
	    	});
	    }

	    @Override
		@JavascriptInterface
	    public void gotoHtml(String url) {
	        OperatePreference.EditStringPreference("htmlurl1", url);
	        Intent intent = new Intent(TopicJingPin.this, PageBrowserNew.class);
	        startActivity(intent);
	    }
	    
	    @JavascriptInterface
	    public void gotoDetails(String sContentID)
	    {
	    	// ContentID is passed as a String extra, the same type TopicContent.gotoContent uses.
	    	Intent intent = new Intent(TopicJingPin.this,TopicJingPinDetails.class);
	    	intent.putExtra("ContentID", sContentID);
	    	startActivity(intent);
	    }
	}
	
	
}
