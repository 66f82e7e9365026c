/*
 * Shows one record from a bundled HTML page. Each finished page load calls init with the stored
 * user id, quoted as a string, and the record id from the RiJiID extra. Asset links load in place;
 * any other link is saved to the P_HTML_URL preference and opened in PageBrowserNew. Edit starts
 * RiJiAdd with request code 3, and a result of 1 reloads the page.
 */
package com.valnelor.riji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.PageBrowserNew;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 查看一条成长记录（参数 RiJiID）。“编辑”打开 RiJiAdd（type=3）修改这条记录，改好后刷新。
 * 页面删除这条记录后返回结果码 1 和参数 RijiID，记录列表（ImportImages）据此移除它。
 */
public class RiJiContent extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	int iRiJiID = 0;
	int iUserID = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rj_content);

		//获取数据
		iRiJiID = getIntent().getIntExtra("RiJiID", 0);
		// Falls back to 0 when no user id is stored.
		iUserID = OperatePreference.getIntPreference("userid", 0);

		setBarTitle("记录详情");
		setGoBackButton();

		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		// The page reaches deleteSuccess and the base bridge methods through the BGM object.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		sUrl = "file:///android_asset/App/RiJi/Content.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("file:///android_asset/")) {
					myWebView.loadUrl(url);
				} else {
					OperatePreference.EditStringPreference(Config.P_HTML_URL, url);
					Intent intent = new Intent(RiJiContent.this, PageBrowserNew.class);
					startActivity(intent);
				}
				// Returning true in both branches stops the WebView from navigating on its own.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every load, including the reload after an edit and asset links opened
				// in place, so each page receives init.
				myWebView.loadUrl("javascript:init('" + iUserID + "'," + iRiJiID + ")");
			}
		});

		//编辑这条记录
		Button btnEdit = (Button)findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RiJiContent.this, RiJiAdd.class);
				intent.putExtra("type", 3);
				intent.putExtra("RijiID", iRiJiID);
				// The edit screen reads the record id under RijiID, which is spelled differently
				// from the RiJiID extra this screen reads.
				startActivityForResult(intent, 3);
			}
		});
	}

	/**
	 * 修改成功后重新加载记录
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3 && resultCode == 1) {
			// Reloading sUrl triggers onPageFinished again, which calls init to fetch the edited
			// record.
			myWebView.loadUrl(sUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen instead of stepping back through WebView history.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}

		//页面删除记录成功后调用：回到列表，列表移除这条记录
		@JavascriptInterface
		public void deleteSuccess() {
			Intent intent = new Intent();
			// Sends the id back so the list screen can remove the deleted record without
			// reloading.
			intent.putExtra("RijiID", iRiJiID);
			setResult(1, intent);
			finish();
		}
	}
}
