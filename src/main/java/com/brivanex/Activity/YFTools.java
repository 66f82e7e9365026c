/*
 * Shows a tools menu from a bundled HTML page in a WebView and exposes a JavaScript bridge named
 * BGM whose methods start other screens. Link clicks in the page go through the inherited openLink
 * helper together with the start URL. A load error swaps in a bundled 404 page. The back key is
 * always taken over by a confirm dialog that ends the process when confirmed.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.tools.YiMiaoIndex;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class YFTools extends BaseActivity {
	WebView myWebView;
	/**
	 * Start page URL, set once in onCreate; it is passed to openLink as the reference URL and is
	 * also what reloadUrl loads again.
	 */
	String sUrl = "";
	Button btnRefresh;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		setBarTitle("工具");
		
		myWebView = (WebView) findViewById(R.id.myWebView_topiclist);
		setWebViewSetting(myWebView);
		// Registered before the first loadUrl, so scripts in the menu page can call BGM methods
		// from the first load.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/tools/Index.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(myWebView, sUrl, url);
				// Returning true stops the WebView from loading the URL itself, so openLink alone
				// decides what each clicked link does.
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
				// Replaces the failed page with the bundled 404 page before the default handling
				// runs.
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		// The shared layout carries a refresh button and an image; this screen hides both and
		// attaches no listeners to them.
		btnRefresh.setVisibility(View.GONE);
		ImageView imgtemp = (ImageView)findViewById(R.id.imageView07);
		imgtemp.setVisibility(View.GONE);
	}

	/**
	 * Page scripts call these bridge methods off the UI thread. Each navigation method builds an
	 * Intent from the outer activity and starts it.
	 */
	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity tempactivity) {
			super(tempactivity);
		}

		@JavascriptInterface
		public void reloadUrl() {
			// WebView calls must happen on the UI thread, so the reload is posted there instead of
			// running on the bridge thread.
			YFTools.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void gotoTools(int typeid) {
			Intent intent = new Intent(YFTools.this, YFToolsDetails.class);
			// The menu item number becomes the TypeID extra that YFToolsDetails switches on; for
			// example, gotoTools(3) opens the page that screen maps to TypeID 3.
			intent.putExtra("TypeID", typeid);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoRank() {
			Intent intent = new Intent(YFTools.this, Rank.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoShaiDan() {
			Intent intent = new Intent(YFTools.this, ShaiDan.class);
			startActivity(intent);
		}
		
		// 到晒图
		@JavascriptInterface
		public void gotoPhoto() {
			Intent intent = new Intent(YFTools.this, TopicPhoto.class);
			startActivity(intent);
		}

		// 到精品帖
		@JavascriptInterface
		public void gotoJingPin() {
			Intent intent = new Intent(YFTools.this, TopicJingPin.class);
			startActivity(intent);
		}

		// 到帖子正文
		@JavascriptInterface
		public void gotoContent(int iTopicID) {
			Intent intent = new Intent(YFTools.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}

		// 到菜谱
		@JavascriptInterface
		public void gotoCaipu() {
			Intent intent = new Intent(YFTools.this, CaiPu.class);
			startActivity(intent);
		}
		
		// 到注意事项
		@JavascriptInterface
		public void gotoNote() {
			Intent intent = new Intent(YFTools.this, ZhuYiList.class);
			startActivity(intent);
		}

		// 到疫苗（需登录）
		@JavascriptInterface
		public void gotoYiMiao() {
			// Login state defaults to 0 when it was never stored. A value of 0 shows a prompt
			// through sendMsg, and any other value opens the screen.
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			if (iLoginState == 0) {
				sendMsg("请先登录");
			} else {
				Intent intent = new Intent(YFTools.this, YiMiaoIndex.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Back is always consumed. It shows a confirm dialog whose positive button calls
	 * System.exit(0) and whose negative button only closes the dialog. Every other key falls
	 * through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(YFTools.this)
					.setTitle("确定退出？")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			temp = true;

		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}	
}
