/*
 * Shows the bundled yimiaoadd page and passes the stored user id to its init after every load. The
 * page can then mark or unmark an entry by id through the BGM bridge. gotoSetFinish records the id
 * and an isdelete flag in fields and starts taskSetFinish. That task sends a GET with type=2 when
 * the flag is 0 and type=3 otherwise, then swaps that entry's icon in the page. Any such call sets
 * _NeedRefresh, so leaving by the back key or the back button then returns result code 1 to the
 * caller.
 */
package com.valnelor.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class YiMiaoAddNew extends BaseActivity {
	WebView myWebView;
	int _UserId = 0;
	/**
	 * This becomes 1 once gotoSetFinish runs, even if the request later fails; both exit paths
	 * read it.
	 */
	int _NeedRefresh = 0;
	/**
	 * This and _IsDelete are shared between the bridge call and the task; a new call before a task
	 * finishes overwrites them, and onPostExecute reads whatever they hold then.
	 */
	int _YiMiaoId = 0;
	int _IsDelete = 0;
	String sUrl = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		_UserId = OperatePreference.getIntPreference("userid", 0);
		_NeedRefresh = 0;
		setBarTitle("添加自费疫苗");
		setGoBackButton();
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl = "file:///android_asset/App/tools/yimiaoadd.html";

		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// _UserId is read once in onCreate and is 0 when no user is stored; init receives
				// it as a bare number.
				myWebView.loadUrl("javascript:init(" + _UserId + ")");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The failed page is replaced with the bundled 404 page before the base handling
				// runs.
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}

	@Override
	public void goBack() {
		if (_NeedRefresh == 1) {
			Intent intent = new Intent();
			setResult(1, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed (returns true) after setting the result; other keys go
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_NeedRefresh == 1) {
				Intent intent = new Intent();
				setResult(1, intent);
			}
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
			// This reloads the bundled page, which triggers onPageFinished and init again.
			myWebView.loadUrl(sUrl);
		}

		@JavascriptInterface
		public void gotoSetFinish(int yimiaoid, int isdelete) {
			_NeedRefresh = 1;
			_YiMiaoId = yimiaoid;
			_IsDelete = isdelete;
			taskSetFinish taskFinish = new taskSetFinish();
			taskFinish.execute(0);
		}
	}

	class taskSetFinish extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int returnValue = 0;
			try {
				// The user id is read fresh here rather than from _UserId; with no stored user,
				// nothing is sent and the result stays 0.
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				if (iUserID > 0) {
					if (_IsDelete == 0)
						CUtility.sendGetRequestAndGet("http://www.appserver.example/"
								+ "mob/json/tools/ym/Index.aspx?type=2&UserID="
								+ iUserID + "&YiMiaoId=" + _YiMiaoId);
					else
						CUtility.sendGetRequestAndGet("http://www.appserver.example/"
								+ "mob/json/tools/ym/Index.aspx?type=3&UserID="
								+ iUserID + "&YiMiaoId=" + _YiMiaoId);
					// Success means only that the request did not throw; the response is not
					// inspected.
					returnValue = 1;
				}
			}
			catch (Exception e) {
				returnValue = 0;
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			// Example: gotoSetFinish(7, 0) sends type=2 with YiMiaoId=7, and on result 1 sets
			// #imgSelect7 to gou_zf.png; isdelete 1 sends type=3 and sets jia_zf.png.
			if (result == 1) {
				if (_IsDelete == 0)
					myWebView.loadUrl("javascript:$('#imgSelect" + _YiMiaoId
							+ "').attr('src','../style/img/gou_zf.png')");
				else
					myWebView.loadUrl("javascript:$('#imgSelect" + _YiMiaoId
							+ "').attr('src','../style/img/jia_zf.png')");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
	}
}
