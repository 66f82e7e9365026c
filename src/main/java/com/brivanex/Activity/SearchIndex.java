/*
 * Search home page shown from a bundled HTML asset. After each finished load it passes the stored
 * user id to the page's init. Bridge calls open knowledge articles, topics or user profiles, or
 * delete a search-history entry through DeleteTask. On a nonzero server reply, DeleteTask asks the
 * page to remove the entry.
 */
package com.brivanex.Activity;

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
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 搜索首页
 */
public class SearchIndex extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	/**
	 * Set by deleteHistory just before DeleteTask runs, and read by the task both for the request
	 * and for the page update.
	 */
	int _iDeleteStatisticsId = 0;
	/**
	 * Only filled in onPageFinished, so it stays 0 until the first page has loaded.
	 */
	int _iUserID = 0;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview_nohead);
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		this.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		//加载静态HTML
		sUrl = "file:///android_asset/App/Search/index.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myWebView.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				// Reads the stored id without checking the login state, unlike the other screens.
				_iUserID = OperatePreference.getIntPreference("userid", 0);
				myWebView.loadUrl("javascript:init("+_iUserID+");");
			}
			
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load is replaced by the bundled error page.
                view.loadUrl("file:///android_asset/404.html");
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {   
        	finish();
            return true;  
          }
        return super.onKeyDown(keyCode, event);  
    }
	
	/**
	 * js回调接口
	 */
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@Override
		@JavascriptInterface
		public void goBack(){
			SearchIndex.this.finish();
		}
		
		@JavascriptInterface
		public void gotoZSContent(int iContentID) {
			Intent intent = new Intent(SearchIndex.this, ZhiShiContent.class);
			intent.putExtra("ContentID", iContentID);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoTPContent(int iTopicID){
			Intent intent = new Intent(SearchIndex.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void deleteHistory(int keywordid){
            _iDeleteStatisticsId = keywordid;
			// With no user id the entry is not deleted on the server and the page gets no
			// callback.
			if(_iUserID <= 0){
				return;
			}
            DeleteTask task = new DeleteTask();
		    task.execute(0);
		}
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username) {
			Intent intent = new Intent(SearchIndex.this, OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			startActivity(intent);
		}
	}
	
	class DeleteTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer iReturn = 0;
			try{
				// The request parameters are appended straight onto the configured URL prefix.
				String ret = CUtility.sendGetRequestAndGet(Config.URL_SEARCH_DELETE_HISTORY+"4&UserID="+_iUserID+"&StatisticsId="+_iDeleteStatisticsId);
				iReturn = Integer.parseInt(ret);
			}catch(Exception e){
				// Any failure, including a non-numeric reply, counts as 0, which is treated as a
				// failed delete.
				iReturn = 0;
			}
			return iReturn;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			// Any nonzero reply counts as success. For example, reply "1" for id 7 runs
			// deleteHistoryByID(7) in the page.
			if (result == 0) {
                 Toast.makeText(SearchIndex.this,"删除失败",Toast.LENGTH_LONG).show();
			} else{
				myWebView.loadUrl("javascript:deleteHistoryByID("+_iDeleteStatisticsId+");");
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
