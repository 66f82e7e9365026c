/*
 * Shows a bundled HTML notes page in a WebView and lets that page drive the app through a
 * JavaScript bridge registered as "BGM". Links inside the app's asset folder load in place, other
 * links go to the system as view intents, and a load error swaps in a bundled 404 page. The page
 * opens the detail screen through gotoContent, which stores the month first and then starts
 * ZhuYiContent, so the write must stay ahead of the start.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

public class ZhuYiList extends BaseActivity {
	WebView myWebView;
	String sUrl="";
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		setBarTitle("孕妇注意事项");
		setGoBackButton();
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(ZhuYiList.this),
				"BGM");
		// Kept in a field so reloadUrl can return the WebView to this same start page.
		sUrl = "file:///android_asset/App/Note/note.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            	if (isAssetUrl(url)) {
            		myWebView.loadUrl(url);  
            	} else {
            		try {
            			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            		} catch (ActivityNotFoundException e) {
            		}
            	}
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
                view.loadUrl("file:///android_asset/404.html");   
                super.onReceivedError(view, errorCode, description, failingUrl);  
            }  
        }); 
	}
	    
	private static boolean isAssetUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme())
				&& TextUtils.isEmpty(uri.getAuthority())
				&& path != null
				&& path.startsWith("/android_asset/")
				&& !path.contains("..");
	}

    @Override
	public void goBack() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back closes the screen instead of stepping through WebView history, and returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}
		@JavascriptInterface
		public void reloadUrl(){
			// Bridge calls arrive off the UI thread, so the WebView is touched only inside
			// runOnUiThread.
			ZhuYiList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}	
		@JavascriptInterface
		public void gotoContent(int iMonth) {
			// The month reaches ZhuYiContent through shared preferences under P_ZHUYI_MONTH, not
			// as an intent extra.
			OperatePreference.EditIntPreference(Config.P_ZHUYI_MONTH, iMonth);
			Intent intent = new Intent(ZhuYiList.this,ZhuYiContent.class);
			startActivity(intent);
		}
	}
}
