/*
 * Shows another user's growth records, read-only, in the bundled ListView.html page. The id comes
 * from the UserId extra, defaulting to 0, rather than from the logged-in user preference. Each
 * finished load passes it to init as a quoted string. Asset links load in place, and others open
 * in PageBrowserNew through P_HTML_URL.
 */
package com.valnelor.riji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.PageBrowserNew;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 别人的成长记录（参数 UserId，从 OtherUserCenter 进入），只能查看。
 */
public class RijiListView extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	int iUserID = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);

		//获取数据
		iUserID = getIntent().getIntExtra("UserId", 0);

		setBarTitle("成长记录");
		setGoBackButton();

		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		// Only the base bridge is exposed, as BGM; no methods are added here.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		sUrl = "file:///android_asset/App/RiJi/ListView.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("file:///android_asset/")) {
					myWebView.loadUrl(url);
				} else {
					// The external address travels to PageBrowserNew through this preference
					// rather than the intent.
					OperatePreference.EditStringPreference(Config.P_HTML_URL, url);
					Intent intent = new Intent(RijiListView.this, PageBrowserNew.class);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every page finish, so asset pages opened in place are also initialised
				// with the viewed user's id.
				myWebView.loadUrl("javascript:init('" + iUserID + "')");
			}
		});
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key closes the screen without stepping back through WebView history.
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
