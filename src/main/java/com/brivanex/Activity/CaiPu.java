/*
 * Shows a bundled recipe page from the app assets in a WebView, with the shared BGM JavaScript
 * bridge attached. Links to other bundled pages load in place. Any other link is written to the
 * Config.P_HTML_URL preference and then opened in PageBrowserNew, which reads that preference on
 * start, so the write has to come before startActivity. Both the back key and the title-bar back
 * button close the screen.
 */
package com.brivanex.Activity;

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
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 菜谱（工具页面进入）。
 */
public class CaiPu extends BaseActivity {
	WebView myWebView;
	String sUrl = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);

		setBarTitle("菜谱");
		setGoBackButton();

		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		sUrl = "file:///android_asset/App/tools/caipu.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links under the asset prefix stay on this screen; web links and links with
				// any other scheme leave it.
				if (url != null && url.startsWith("file:///android_asset/")) {
					myWebView.loadUrl(url);
				} else {
					// PageBrowserNew takes no address extra; its onCreate reads the address from
					// this preference instead.
					OperatePreference.EditStringPreference(Config.P_HTML_URL, url);
					Intent intent = new Intent(CaiPu.this, PageBrowserNew.class);
					startActivity(intent);
				}
				// Returning true in both branches stops the WebView from also loading the URL
				// itself.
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
		// Back closes the screen at once rather than stepping back through the WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}
	}
}
