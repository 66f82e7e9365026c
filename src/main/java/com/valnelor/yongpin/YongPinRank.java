/*
 * Shows a ranking page in a WebView: the state id from the starting Intent is passed to the page's
 * init function after every load, links open in the same WebView, and failed loads show the
 * bundled 404 page. The "BGM" bridge lets the page reload itself or open a goods detail screen,
 * and the back key closes the screen.
 */
package com.valnelor.yongpin;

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
import com.brivanex.Activity.GoodsDetails;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;

public class YongPinRank extends BaseActivity {

	WebView myWebView;
	
	String sUrl = "";
	
	int iStateId = 0;
	
	@SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		
		super.setBarTitle("商品排行榜");
		
		setGoBackButton();
		
		Intent intent = getIntent();
		// A missing "StateId" extra falls back to 0, which is still passed to init.
		iStateId = intent.getIntExtra("StateId", 0);
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		
		super.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/yongpin/Rank.html";
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				myWebView.loadUrl(url);
	           return true; 
	        }
	        
			@Override
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            
	            // For state id 3 this evaluates "javascript:init(3)"; it also runs after reloads
	            // and after the 404 page loads.
	            myWebView.loadUrl("javascript:init(" + iStateId + ")");
	        }
	        
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
		        super.onPageStarted(view, url, favicon);
		    }
			
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        view.loadUrl("file:///android_asset/404.html");
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
	    }) ;
	}
	

	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity context)
		{
			super(context);
		}
		
		@JavascriptInterface
		public void reloadUrl() {
			myWebView.loadUrl(sUrl);
		}
		
		@JavascriptInterface
		public void gotoDetails(String sUrl,String iTaobaokeID,int iState) {
			Intent intent = new Intent(YongPinRank.this, GoodsDetails.class);
			intent.putExtra("Url", sUrl);
			intent.putExtra("TaobaokeID", iTaobaokeID);
			intent.putExtra("State", iState);
			startActivity(intent);
		}
	}
	
	
	
	public void goBack(){
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		boolean flag = false;
		
		// Back finishes the screen directly and does not step back through the WebView's history,
		// even after in-page navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag		= true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
