package com.brivanex.CPublic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

	public void goBack() {
		this.finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setWebViewSetting(WebView webView) {
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条在WebView内侧显示
		webView.getSettings().setJavaScriptEnabled(true); // 设置使 WebView 支持 JavaScript 脚本。
		webView.getSettings().setDefaultTextEncodingName("utf-8");
	}

	/*可在 JavaScript 线程调用，都在 UI 线程执行*/
	protected void showProgress(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeDialog();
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
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/*和网页调用的提示框相同*/
	protected void sendMsg(String msg) {
		new JSInterfaceBase(this).sendMsg(msg);
	}
}
