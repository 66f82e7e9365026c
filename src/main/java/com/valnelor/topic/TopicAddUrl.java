/*
 * Lets the user enter a link in a local HTML page and returns it to the caller. The page drives it
 * through the BGM bridge: addLink finishes with result 1 and the Link and LinkName extras, while
 * goBack finishes with result 0. gotoAddUrlContent opens a browsing screen under request code 1,
 * and the URL chosen there is sent back into the page with setLink.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;

public class TopicAddUrl extends BaseActivity{
	WebView myWebView;
	String sUrl="";
	String sAddLink="";
	
	@SuppressLint("JavascriptInterface") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_add_url);
		
		setBarTitle("添加链接");
		myWebView=(WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
    	
		sUrl="file:///android_asset/App/topic/TopicAddUrl.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Page navigations go through openLink with the bundled page as the base;
            	// returning true keeps the WebView from loading them itself.
            	openLink(myWebView, sUrl, url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
		});
	}
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity a)
		{
			super(a);
		}
		
		@Override
		@JavascriptInterface
		public void goBack(){
			Intent intent = new Intent();
			setResult(0,intent);
			finish();
		}
		
		@JavascriptInterface
		public void gotoAddUrlContent(String url){
			Intent intent=new Intent(TopicAddUrl.this,TopicAddUrlContent.class);
			intent.putExtra("url", url);
	        startActivityForResult(intent, 1);
        }
		
		@JavascriptInterface
		public void addLink(String link,String linkname){
			Intent intent = new Intent();
			intent.putExtra("Link", link);
			intent.putExtra("LinkName", linkname);
			setResult(1,intent);
			finish();
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1){
			if(resultCode==1){
				// AddLink is the address picked in TopicAddUrlContent; it is escaped because it
				// sits inside a single-quoted JS string.
				sAddLink=data.getStringExtra("AddLink");
				myWebView.loadUrl("javascript:setLink('" + TopicAddCommentNew.escapeJs(sAddLink) + "')");
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void gogogback(){
		finish();
	}
	
	/**
	 * Finishes the activity from onPostExecute after an empty background step, so the finish runs
	 * on the UI thread.
	 */
	class TaskGoBack extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The hardware back key finishes without setResult, so the caller gets RESULT_CANCELED
			// with no data intent.
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
