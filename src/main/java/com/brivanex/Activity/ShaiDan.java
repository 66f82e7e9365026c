/*
 * Lists shared posts from a bundled asset page in a WebView. Asset links load in place; other
 * links are stored in Config.P_HTML_URL and opened in PageBrowserNew. Page JavaScript calls
 * gotoGoods through the BGM bridge to open ShaiDanDetail for one goods id. Back closes the screen.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 晒单列表，点一条打开 ShaiDanDetail。
 */
public class ShaiDan extends BaseActivity {
	WebView myWebView;
	String sUrl = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaidan);

		setBarTitle("晒单");
		setGoBackButton();

		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		sUrl = "file:///android_asset/App/topic/ShaiDan.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-asset links, web ones included, go through the preference because
				// PageBrowserNew reads its address from there.
				if (url != null && url.startsWith("file:///android_asset/")) {
					myWebView.loadUrl(url);
				} else {
					OperatePreference.EditStringPreference(Config.P_HTML_URL, url);
					Intent intent = new Intent(ShaiDan.this, PageBrowserNew.class);
					startActivity(intent);
				}
				// Every branch returns true, so the WebView never navigates on its own.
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

		//跳转到商品详细信息
		@JavascriptInterface
		public void gotoGoods(int goodsid) {
			// This is called from page JavaScript. The id travels as the GoodsID extra, which
			// ShaiDanDetail reads with a default of 0.
			Intent intent = new Intent(ShaiDan.this, ShaiDanDetail.class);
			intent.putExtra("GoodsID", goodsid);
			startActivity(intent);
		}
	}
}
