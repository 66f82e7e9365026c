/*
 * Shows a bundled HTML page where the user picks a circle, and hands the choice back to the
 * calling activity. When the page finishes loading, the stored user id is pushed into the page's
 * mOutput.init. The page then calls setTheme through the "BGM" bridge, which returns ThemeId and
 * ThemeName with result code 1 and closes the screen. Link taps inside the page go to openLink
 * instead of navigating the WebView.
 */
package com.valnelor.topic;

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
import com.brivanex.config.OperatePreference;

public class TopicAddChooseTheme extends BaseActivity {

	WebView myWebView;

	String sUrl = "";
	int _iUserId;
	

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_add_choosetheme);
		this.setBarTitle("选择圈子");
		
		myWebView = (WebView) findViewById(R.id.myWebView);

		this.setGoBackButton();

		// Falls back to 0 when no user id is stored, so the page is then initialised with
		// mOutput.init(0).
		_iUserId = OperatePreference.getIntPreference("userid", 0);

		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		sUrl = "file:///android_asset/App/topic/TopicAdd_quanzi.html";
		myWebView.loadUrl(sUrl);

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(myWebView, sUrl, url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				myWebView.loadUrl("javascript:mOutput.init(" + _iUserId + ")");
			}
		});
	}

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity ma) {
			super(ma);
		}

		@JavascriptInterface
		public void setTheme(int iThemeId, String sThemeName) {
			Intent intent = new Intent();
			intent.putExtra("ThemeId", iThemeId);
			intent.putExtra("ThemeName", sThemeName);

			// Result code 1, not RESULT_OK, marks a chosen circle; the back key and goBack finish
			// without setting any result.
			setResult(1, intent);
			finish();
		}
	}

	public void goBack() {
			finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
