/*
 * Shows the server's content page for one entry, chosen by the "YiMiaoId" and "Type" extras, in a
 * WebView. When Type is 1, the ContentNoTop page is used and the user id is left out. Otherwise
 * Content.aspx gets both the entry id and the stored user id. Link clicks go through openLink,
 * errors show the bundled 404 page, and the page can ask through the BGM bridge for the start URL
 * to be reloaded.
 */
package com.valnelor.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class YiMiaoContent extends BaseActivity {
	WebView myWebView;
	int _UserId = 0;
	int _YiMiaoId = 0;
	int _Type = 0;
	String sUrl = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		_UserId = OperatePreference.getIntPreference("userid", 0);
		// Both extras default to 0 when absent, so a missing id still loads a page with
		// yimiaoid=0.
		_YiMiaoId = getIntent().getIntExtra("YiMiaoId", 0);
		_Type = getIntent().getIntExtra("Type", 0);

		setBarTitle("疫苗助手");
		setGoBackButton();
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl = "http://www.appserver.example/mob/json/tools/ym/Content.aspx?yimiaoid="
				+ _YiMiaoId + "&UserId=" + _UserId;
		// Example: YiMiaoId 5 with Type 1 gives ContentNoTop.aspx?yimiaoid=5; any other Type keeps
		// the Content.aspx URL with UserId appended.
		if (_Type == 1) {
			sUrl = "http://www.appserver.example/mob/json/tools/ym/ContentNoTop.aspx?yimiaoid="
					+ _YiMiaoId;
		}
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both the start URL and the clicked URL go to openLink; returning true stops the
				// WebView from loading url on its own.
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the activity and is consumed; every other key falls through to
			// the base class.
			finish();
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 定义JavaScript调用的本地JavaAPI
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity ownerActivity) {
			super(ownerActivity);
		}

		@JavascriptInterface
		public void reloadUrl() {
			// Bridge methods are called off the UI thread while WebView calls belong on it, so the
			// reload is posted to the UI thread.
			YiMiaoContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}

	}

}
