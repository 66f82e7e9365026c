/*
 * Opens one tool page in a WebView, choosing the bar title and URL from the TypeID and ID extras
 * of the starting Intent. Single-digit types load index pages, either bundled or remote, while
 * three-digit types load detail pages, most of them keyed by ID. Pages can call the BGM bridge to
 * start another instance of this same activity with new extras, so detail screens stack on top of
 * index screens. A progress bar follows loading, and both back and goBack just finish this screen.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;

public class YFToolsDetails extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	/**
	 * Both extras default to 0 when absent; iID only matters for the detail types.
	 */
	int iTypeID, iID;
	private ProgressBar progressBar;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		
		Intent intentFrom = getIntent();
		iTypeID = intentFrom.getIntExtra("TypeID", 0);
		iID = intentFrom.getIntExtra("ID", 0);
		// Any TypeID not listed, including the default 0, leaves sUrl empty and the bar title
		// unset. For example, TypeID 301 with ID 12 gives the food content URL ending in
		// FoodID=12.
		switch (iTypeID) {
		case 1:
			setBarTitle("预产期计算器");
			sUrl = "http://mob.babycare.example/ycq/ycq.aspx";
			break;
		case 2:
			setBarTitle("胎儿体重计算");
			sUrl = "http://mob.babycare.example/tetz/index.aspx";
			break;
		case 3:
			setBarTitle("孕妇饮食禁忌");
			sUrl = "file:///android_asset/App/tools/yfysjj.html";
			break;
		case 4:
			setBarTitle("孕妇行为手册");
			sUrl = "file:///android_asset/App/tools/xw.html";
			break;
		case 5:
			setBarTitle("生男生女预测");
			sUrl = "http://mob.babycare.example/snsn/index1.aspx";
			break;
		case 6:
			setBarTitle("产检数据");
			sUrl = "http://mob.babycare.example/cjsj/index_android251.aspx";
			break;
		case 7:
			setBarTitle("产妇饮食禁忌");
			sUrl = "file:///android_asset/App/tools/cfysjj.html";
			break;
		case 8:
			setBarTitle("宝宝饮食禁忌");
			sUrl = "file:///android_asset/App/tools/bbysjj.html";
			break;
		case 9:
			setBarTitle("宝宝星座");
			sUrl = "http://mob.babycare.example/bbxz/Index_android251.aspx";
			break;
		case 301:
			setBarTitle("孕妇饮食禁忌");
			sUrl = "http://mob.babycare.example/FoodContent_android251.aspx?FoodID="
					+ iID;
			break;
		case 401:
			setBarTitle("孕妇行为手册");
			sUrl = "http://mob.babycare.example/xw/Content_android251.aspx?ContentID="
					+ iID;
			break;
		case 601:
			setBarTitle("产检数据");
			// Unlike the query-string cases, here the ID is spliced into the file name, so ID 5
			// gives content_5.html.
			sUrl = "http://mob.babycare.example/cjsj/content_" + iID + ".html";
			break;
		case 701:
			setBarTitle("产妇饮食禁忌");
			sUrl = "http://mob.babycare.example/cfysjj/FoodContent_android251.aspx?FoodID="
					+ iID;
			break;
		case 801:
			setBarTitle("宝宝饮食禁忌");
			sUrl = "http://mob.babycare.example/bbysjj/FoodContent_android251.aspx?FoodID="
					+ iID;
			break;
		case 901:
			setBarTitle("宝宝星座");
			sUrl = "http://mob.babycare.example/bbxz/Content_android251.aspx?ClassID="
					+ iID;
			break;
		case 902:
			setBarTitle("宝宝星座");
			sUrl = "http://mob.babycare.example/bbxz/Content_bb_android251.aspx?ClassID="
					+ iID;
			break;
		case 903:
			setBarTitle("宝宝星座");
			// This is the only three-digit type that ignores iID.
			sUrl = "http://mob.babycare.example/bbxz/Index_vs_android251.aspx";
			break;
		}

		setGoBackButton();
		addAd();

		myWebView = (WebView) findViewById(R.id.myWebView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// 设置水平进度条
		progressBar.setMax(100);
		// The bar starts visible and receives progress values from 0 to 100, matching the max set
		// above.
		progressBar.setVisibility(View.VISIBLE);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebView.loadUrl(sUrl);

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link click is delegated to openLink with the start URL, and returning true
				// keeps the WebView from loading the link itself.
				openLink(myWebView, sUrl, url);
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
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置页面进度
				progressBar.setProgress(newProgress);
				// At 100 the bar is hidden, and nothing here makes it visible again, so later
				// loads in this screen show no bar.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}

				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Overrides the inherited goBack so that it just finishes this activity.
	 */
	@Override
	public void goBack() {
		finish();
	}

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity tempactivity) {
			super(tempactivity);
		}

		/**
		 * Opens a new YFToolsDetails on top of this one. With this one-argument form no ID extra
		 * is set, so the new screen reads ID as 0.
		 */
		@JavascriptInterface
		public void gotoDetails(int typeid) {
			Intent intent = new Intent(YFToolsDetails.this,
					YFToolsDetails.class);
			intent.putExtra("TypeID", typeid);
			startActivity(intent);
		}
		
		/**
		 * Two-argument form for detail types; for example, gotoDetails(901, 3) opens the page with
		 * ClassID=3.
		 */
		@JavascriptInterface
		public void gotoDetails(int typeid, int id) {
			Intent intent = new Intent(YFToolsDetails.this, YFToolsDetails.class);
			intent.putExtra("TypeID", typeid);
			intent.putExtra("ID", id);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always finishes only this screen, returning to the activity below it. Other
			// keys go to the superclass.
			finish();
			temp = true;

		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}
}
