/*
 * Shows one item's web page in a WebView and lets a logged-in user add the item to, or remove it
 * from, a remote collection. onCreate reads the item ID and URL from the intent and starts
 * checkIsCollectedTask, which stores the server's collected state in iIsCollected and sets the
 * button label. Pressing the button opens Login or runs CollectTask, which picks the add or remove
 * request from iIsCollected and then flips it. Page script can open another detail screen or
 * reload the URL through the object registered as "BGM".
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class GoodsDetails extends BaseActivity{
	WebView myWebView;
	String sUrl = "";
	int iTaobaokeID;
	Button btnCollect;
	/**
	 * 0 means not collected and 1 means collected. Both tasks write it, and CollectTask reads it
	 * on its background thread to choose the request type.
	 */
	int iIsCollected = 0;
	int iState;
	/**
	 * Copy of the intent URL, sent as the ClickUrl parameter only when adding to the collection.
	 */
	String sTaobaokeUrl = "";
	private ProgressBar progressBar;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetails);
		setBarTitle("淘宝官网");
		setGoBackButton();
		Intent intent = getIntent();
		// Throws NumberFormatException if the extra is missing or not numeric, so callers must put
		// the ID as a decimal string.
		iTaobaokeID = Integer.parseInt(intent.getStringExtra("TaobaokeID"));
		sUrl = intent.getStringExtra("Url");
		iState = intent.getIntExtra("State", 0);
		sTaobaokeUrl = sUrl;
		
		// onPostExecute runs on the main thread, so it cannot run before onCreate returns and
		// btnCollect is assigned.
		checkIsCollectedTask checkTask = new checkIsCollectedTask();
		checkTask.execute(0);
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		btnCollect = (Button)findViewById(R.id.btnAbout);
		btnCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A login state of 0 opens Login, 1 toggles the collection, and any other value
				// does nothing.
				int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
				if(iLoginState==0){//未登陆
					Intent intent = new Intent(GoodsDetails.this, Login.class);
					startActivity(intent);
				}else if(iLoginState ==1){
					CollectTask task = new CollectTask();
					task.execute(0);
				}
			}
		});
		
		//设置进度显示
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		
		setWebViewSetting(myWebView);
		//设置webview
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// .apk links go to the system viewer. Links with either app scheme prefix go to an
				// external app, and a failure there is ignored. Everything else loads here.
				// Returning true in every branch means the WebView never navigates on its own.
				if (url.toLowerCase().endsWith(".apk")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("itaobao")||url.startsWith("taobao")) {
					try {
						Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(localIntent);
					} catch (Exception e) {
					}
				} else {
					myWebView.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
					super.onPageStarted(arg0, arg1, arg2);
					progressBar.setVisibility(View.VISIBLE);
				}
		});
		
		myWebView.setWebChromeClient(new WebChromeClient(){
			 @Override
			 public void onProgressChanged(WebView view, int newProgress) {
				 progressBar.setProgress(newProgress);
				 if(newProgress ==100){
					 progressBar.setVisibility(View.GONE);
				 }
				 super.onProgressChanged(view, newProgress);
			 }
		});
		
	}
	@Override
	public void goBack(){
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity context) {
			super(context);
		}
		@JavascriptInterface
		public void gotoDetails(int TaobaokeID){
			// Opens a new detail screen stacked on this one. For ID 42 the URL is the Config
			// prefix followed by "42".
			Intent intent = new Intent(GoodsDetails.this, GoodsDetails.class);
			// onCreate reads the ID as a string extra
			intent.putExtra("TaobaokeID", String.valueOf(TaobaokeID));
			intent.putExtra("Url", Config.URL_GETTAOBAOURL + TaobaokeID);
			startActivity(intent);
		}
		//加载地址
		@JavascriptInterface
		public void reloadUrl(){
			// Bridge calls arrive off the UI thread, and the WebView may only be touched on the UI
			// thread.
			GoodsDetails.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
	}
	class CollectTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				int iUserID = OperatePreference.getIntPreference("userid",0);
				String sPassword = OperatePreference.getStringPreference("password", "");
				if(iUserID>0){
					if(iIsCollected==0){
						CUtility.sendGetRequestAndGet("http://www.shop-service.example/mob/taobaoke.aspx?type=100&UserID="+iUserID+"&TaobaokeID="+iTaobaokeID+"&Password="+URLEncoder.encode(String.valueOf(sPassword), "UTF-8")+"&ClickUrl="+URLEncoder.encode(String.valueOf(sTaobaokeUrl), "UTF-8"));
						iIsCollected = 1;
					}else{
						CUtility.sendGetRequestAndGet("http://www.shop-service.example/mob/taobaoke.aspx?type=101&UserID="+iUserID+"&TaobaokeID="+iTaobaokeID+"&Password="+URLEncoder.encode(String.valueOf(sPassword), "UTF-8"));
						iIsCollected = 0;
					}
					return iIsCollected;
				}
			} catch (Exception e) {
				return 0;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			// 0 shows the cancel toast and the plain label, 1 shows the success toast and the
			// collected label, and any other value leaves the screen unchanged.
			if(result ==0){
				Toast.makeText(GoodsDetails.this, "取消收藏", Toast.LENGTH_LONG).show();
				btnCollect.setText("收藏");
			}else if(result ==1){
				Toast.makeText(GoodsDetails.this, "收藏成功", Toast.LENGTH_LONG).show();
				btnCollect.setText("已收藏");
			}
			super.onPostExecute(result);
		}
	}
	class checkIsCollectedTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				int iUserID = OperatePreference.getIntPreference("userid",0);
				if(iUserID>0){
					// The type=102 response is trimmed and parsed as the state. An empty or
					// non-numeric reply throws and yields 0.
					String ssState = CUtility.sendGetRequestAndGet("http://www.shop-service.example/mob/taobaoke.aspx?type=102&UserID="+iUserID+"&taobaokeid="+iTaobaokeID);
					return Integer.parseInt(ssState.trim());
				}
			} catch (Exception e) {
				return 0;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Stored so that the next button press chooses add or remove to match the server.
			iIsCollected = result;
			if(iIsCollected == 0){
				btnCollect.setText("收藏");
			}else if(result ==1){
				btnCollect.setText("已收藏");
			}
			super.onPostExecute(result);
		}
	}	
}
