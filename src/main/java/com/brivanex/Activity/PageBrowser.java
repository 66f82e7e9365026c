/*
 * Generic page viewer: loads the URL stored under the preference "pagebrowser_url" and shows the
 * title stored under "pagebrowser_title". Clicked links go through openLink with the start URL as
 * base. Both back paths close the screen.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

/**
 * 功能说明：万能页面浏览调度器
 *      从配置中读取URL和TITLE两个参数
 *
 */
public class PageBrowser extends BaseActivity {
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagebrowser);
		
		webView = (WebView)findViewById(R.id.myWebView_topiccontent);
		setWebViewSetting(webView);
		webView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		// Read once at creation; an empty value leaves nothing meaningful to load.
		final String urlString = OperatePreference.getStringPreference(PageBrowser.this, "pagebrowser_url", "");
		webView.loadUrl(urlString);
		
		String title = OperatePreference.getStringPreference("pagebrowser_title", "");
		setBarTitle(title);
		setGoBackButton();
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from navigating on its own.
				openLink(webView, urlString, url);
				return true;
			}
		});
	}
	
	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {   
        	finish();
            return true;  
          }
        return super.onKeyDown(keyCode, event);  
    }
	
	/**
	 * JavaScript对象
	 */
	public class JSInterface extends JSInterfaceBase {
		/**
		 * Adds nothing to the base bridge; it is registered as "BGM" so pages can reach the base
		 * methods.
		 */
		public JSInterface(Activity activity) {
			super(activity);
		}
	}
	
}
