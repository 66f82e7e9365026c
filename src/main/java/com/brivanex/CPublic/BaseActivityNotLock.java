/*
 * Shared base for all screens. After setContentView, subclasses call setBarTitle and
 * setGoBackButton, which look up txtBarTitle and btnBack in the layout, and they call
 * setWebViewSetting before loading pages. goBack is the override point used by the title-bar
 * button. showProgress and closeProgress share one progressDialog field and post their work to the
 * UI thread.
 */
package com.brivanex.CPublic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.callera.yunfuyunqibibei.R;

/**
 * 所有界面的基类（不带锁屏）：标题栏、返回按钮、WebView 设置、进度框和提示框。
 * 登录相关的界面直接用它，其余界面用带锁屏的 BaseActivity。
 */
public class BaseActivityNotLock extends Activity {
	ProgressDialog progressDialog;

	/**
	 * The current layout needs a TextView with id txtBarTitle.
	 */
	protected void setBarTitle(String sTitle) {
		((TextView) findViewById(R.id.txtBarTitle)).setText(sTitle);
	}

	/*标题栏的返回按钮调用 goBack()*/
	protected void setGoBackButton() {
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * The default just finishes; PageBrowserNew overrides it to step back through the WebView
	 * history first.
	 */
	public void goBack() {
		this.finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setWebViewSetting(WebView webView) {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
		webView.getSettings().setJavaScriptEnabled(true); // 设置使 WebView 支持 JavaScript 脚本。
		webView.getSettings().setDefaultTextEncodingName("utf-8");
	}

	/*页面里点开的链接：本地页面和 sPageUrl 同一网站的页面在 webView 里打开，其他网址交给系统浏览器，外面的页面拿不到 BGM 接口*/
	protected void openLink(WebView webView, String sPageUrl, String url) {
		Uri uri = Uri.parse(url);
		if ((url.startsWith("file:///android_asset/") && !url.contains("..")) || (uri.getHost() != null && uri.getHost().equals(Uri.parse(sPageUrl).getHost()))) {
			webView.loadUrl(url);
		} else {
			try {
				// When no app can open the URI, the exception is swallowed and the click does
				// nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/*可在 JavaScript 线程调用，都在 UI 线程执行*/
	protected void showProgress(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closing first keeps at most one progress dialog: a second showProgress replaces
				// the first.
				closeDialog();
				// The dialog is indeterminate and cancelable, so the user can dismiss it; the
				// field still holds it until closeDialog runs.
				progressDialog = ProgressDialog.show(BaseActivityNotLock.this, "", msg, true, true);
			}
		});
	}

	/*没有显示进度框时调用也没关系*/
	protected void closeProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
	}

	private void closeDialog() {
		// The isShowing check covers a dialog the user has already cancelled.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared in every case, so the next showProgress starts fresh.
		progressDialog = null;
	}

	/*和网页调用的提示框相同*/
	protected void sendMsg(String msg) {
		// Each call creates a new JSInterfaceBase bound to this activity.
		new JSInterfaceBase(this).sendMsg(msg);
	}
}
