/*
 * Shows one shared post. It reads GoodsID from the intent, appends it to
 * Config.URL_SHAIDAN_DETAILS and loads the result in a WebView with the BGM bridge. Every clicked
 * link loads in the same WebView, and a load error switches to the bundled 404 page. Back closes
 * the screen without stepping through the history.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;

/**
 * 晒单详情：加载 Config.URL_SHAIDAN_DETAILS + 参数 GoodsID。
 */
public class ShaiDanDetail extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	int iGoodsID = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaidan_content);

		//获取上一页面传来的参数
		iGoodsID = getIntent().getIntExtra("GoodsID", 0);

		setBarTitle("晒单详情");
		setGoBackButton();

		myWebView = (WebView)findViewById(R.id.myWebView_shaidancontent);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		// This is plain string concatenation: id 37 gives the constant followed by "37", and a
		// missing extra gives the constant followed by "0".
		sUrl = Config.URL_SHAIDAN_DETAILS + iGoodsID;
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Unlike the list page, every link, on any host, stays in this WebView.
				myWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The 404 page replaces whatever failed; the failed URL is not tried again.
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
