/*
 * Generic in-app browser. The caller writes the address to the shared Config.P_HTML_URL preference
 * before launching, and it is read from there rather than from the intent. Only http, https and
 * asset pages pass isWebUrl and load in the WebView; anything else shows the bundled 404 page.
 * Links inside pages go through the same check, and other schemes are handed to the system with
 * ACTION_VIEW. Page titles replace the bar title, and back steps through the WebView history
 * before closing.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 功能说明：网页浏览器
 *      地址从配置 htmlurl1（Config.P_HTML_URL）读取，打开前由调用者写入。
 *      参数 ShowAD==1 时显示广告；返回键先在网页里后退，“关闭”直接关闭。
 */
public class PageBrowserNew extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	int iShowAD = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagebrowser_new);

		// A ShowAD value of 1 adds the placeholder banner from BaseActivity.addAd; any other
		// value, or no extra at all, shows no banner.
		iShowAD = getIntent().getIntExtra("ShowAD", 0);

		setBarTitle("孕妇孕期必备");
		setGoBackButton();

		//添加广告
		if (iShowAD == 1) {
			addAd();
		}

		Button btnFinish = (Button)findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		// The client is set before the loadUrl at the end of onCreate, so the first page and any
		// error it raises already go through these handlers.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For example, "tel:123" fails isWebUrl and reaches the else branch, which opens
				// it through the system; a null url does nothing.
				if (isWebUrl(url)) {
					myWebView.loadUrl(url);
				} else if (url != null) {
					//其他协议（电话、淘宝等）交给系统处理
					try {
						// When no app handles the scheme, startActivity throws
						// ActivityNotFoundException, which is swallowed, so the click is simply
						// ignored.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles that are blank or only whitespace leave the previous bar title in place.
				if (title != null && !"".equals(title.trim())) {
					setBarTitle(title);
				}
			}
		});

		// The empty default has no scheme, so an unset preference ends on the 404 page.
		sUrl = OperatePreference.getStringPreference(Config.P_HTML_URL, "");
		if (isWebUrl(sUrl)) {
			myWebView.loadUrl(sUrl);
		} else {
			myWebView.loadUrl("file:///android_asset/404.html");
		}
	}

	/**
	 * 只在本页打开 http、https 和程序自带的 file:///android_asset/ 页面。
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String path = uri.getPath();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return true;
		}
		return "file".equalsIgnoreCase(scheme)
				&& path != null
				&& path.startsWith("/android_asset/")
				&& !path.contains("..");
	}

	@Override
	public void goBack() {
		// Both the title-bar button and the back key reach this method.
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack, so it steps back in the history first; the Finish button
		// closes the screen whatever the history holds.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * JavaScript对象
	 */
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}
	}
}
