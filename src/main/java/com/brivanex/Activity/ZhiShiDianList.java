/*
 * Shows the bundled knowledge-point list page and, when a positive StateID extra was passed, calls
 * the page's init script with it after a load finishes. Page links go through openLink, and load
 * errors show the bundled 404 page. The "BGM" bridge lets the page reload the list or open a
 * single point in ZhiShiDianContent.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;

public class ZhiShiDianList extends BaseActivity {
    WebView myWebView; 
    String sUrl=""; 
    int iStateID = 0;
    
    
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		// 0, the default, means no init call is made.
		iStateID = getIntent().getIntExtra("StateID", 0);
		
		setBarTitle("知识点");
		setGoBackButton();
		
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		 
	    myWebView.addJavascriptInterface(new JSInterface(ZhiShiDianList.this), "BGM");
	  
	    // A bundled asset, so no network is needed to list points.
	    sUrl = "file:///android_asset/App/ZhiShiDian/ZhiShiDianList.html";
	    myWebView.loadUrl(sUrl);

	    myWebView.setWebViewClient(new WebViewClient() {  
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
            	   openLink(myWebView, sUrl, url);
            	   return true;
	            }  
	            @Override  
	            public void onPageFinished(WebView view, String url) {  
	               super.onPageFinished(view, url);
	               // Runs after every finished load, not just the first. A reload or the 404 page
	               // also receives init(StateID). For example, StateID 4 sends
	               // "javascript:init(4)".
	               if (iStateID > 0){
	            	   myWebView.loadUrl("javascript:init(" + iStateID + ")");
	               }
	            }  
	               
	            @Override  
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	                super.onPageStarted(view, url, favicon); 
	            }  
	            @Override  
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	            	// sUrl still names the list asset, so reloadUrl returns to the list
	            	// afterwards.
	            	view.loadUrl("file:///android_asset/404.html");
	            	super.onReceivedError(view, errorCode, description, failingUrl);
			    } 

	   });
	   
	}
			
	
	public void goBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back closes the screen directly rather than stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		}else{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@JavascriptInterface
		public void reloadUrl(){
			// Posted to the UI thread because bridge calls come in on another thread.
			ZhiShiDianList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
	  
		@JavascriptInterface
		public void gotoZSDContent(int contentid){
			// The page's id becomes ZhiShiDianContent's ContentID extra.
			Intent intent = new Intent(ZhiShiDianList.this,ZhiShiDianContent.class);
			intent.putExtra("ContentID", contentid);
			startActivity(intent);
		}
		
	}
}
