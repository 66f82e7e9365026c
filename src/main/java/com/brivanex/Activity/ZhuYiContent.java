/*
 * Shows the notes page for the pregnancy month stored under Config.P_ZHUYI_MONTH. The month is
 * used both in the bar title and in the page URL. A progress bar tracks loading, links go through
 * openLink, and load errors swap in the bundled 404 page. The "BGM" bridge offers only reloadUrl,
 * which reloads the month's page.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

public class ZhuYiContent extends BaseActivity {
	WebView myWebView;   
	String sUrl = "";
	private ProgressBar progressBar;
	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		
		
		// Falls back to month 1 when nothing is stored.
		int iMonth = OperatePreference.getIntPreference(Config.P_ZHUYI_MONTH, 1); 
		
		setBarTitle("怀孕" + iMonth + "月注意事项");
		

		
		setGoBackButton();
		addAd();
		
		myWebView = (WebView) findViewById(R.id.myWebView);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1); 
		progressBar.setMax(100);  
        progressBar.setVisibility(View.VISIBLE);  
		setWebViewSetting(myWebView);
		 
	    myWebView.addJavascriptInterface(new JSInterface(ZhuYiContent.this), "BGM");
	    
	  
	    // The file name comes from the month; month 3 gives Config.URL_NOTE_DETAILS + "zy3.html".
	    sUrl = Config.URL_NOTE_DETAILS + "zy" + iMonth + ".html" ;
	    myWebView.loadUrl(sUrl);

	    myWebView.setWebViewClient(new WebViewClient() {  
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
	            	// Every link goes to openLink with this month's page as source, and returning
	            	// true stops the WebView from following it itself.
	            	openLink(myWebView, sUrl, url);
	            	return true;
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
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	            	// After an error sUrl still names the month's page, so reloadUrl retries that
	            	// page and not the 404 page.
	            	view.loadUrl("file:///android_asset/404.html");
	            	super.onReceivedError(view, errorCode, description, failingUrl);
			    } 

	   });
	   
	   myWebView.setWebChromeClient(new WebChromeClient(){
		   public void onProgressChanged(WebView view, int newProgress) {  
			   progressBar.setProgress(newProgress); 
			   // Progress below 100 only moves the bar; at 100 it is hidden and stays hidden for
			   // later loads.
			   if(newProgress == 100){
				   progressBar.setVisibility(View.GONE); 
			   }
			     super.onProgressChanged(view, newProgress);
	   }
		});
	   
	}
	
	public void goBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		}
		else {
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
			// The bridge runs off the UI thread, so the WebView reload is posted to it.
			ZhuYiContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
	  
	}
	
	
}
