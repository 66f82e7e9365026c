/*
 * Shows a bundled title list for one class of encyclopedia articles. On the first finished load it
 * calls the page's init with the class id and user id. The iFirstOpen flag makes sure later loads
 * in the same activity do not repeat that call. The "BGM" bridge lets the page open an article in
 * ZhiShiContent, set the bar title, or open TopicJingPin. Titles reach the bar through
 * taskSetBarTitle, whose onPostExecute runs on the UI thread.
 */
package com.brivanex.Activity;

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
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class ZhiShiList2 extends BaseActivity {
	WebView myWebView;   
	int iClassID;
	String sTitle = "";
	/**
	 * iFirstOpen is 1 until the first onPageFinished clears it.
	 */
	int iFirstOpen = 1,iUserId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhishi_list2);
		setBarTitle("百科知识");
		
		// ClassID falls back to 2 when the intent has none.
		iClassID = getIntent().getIntExtra("ClassID", 2);  	
		iUserId = OperatePreference.getIntPreference("userid", 0);
		
		// Reset so that each new instance calls init once.
		iFirstOpen = 1;
		setGoBackButton();
		
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		 
	    myWebView.addJavascriptInterface(new JSInterface(ZhiShiList2.this), "BGM");
	  
	    myWebView.loadUrl("file:///android_asset/App/ZhiShi/TitleList2.html");

	    myWebView.setWebViewClient(new WebViewClient() {
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
	            	// Links are opened with the list asset as their source page, and the WebView
	            	// itself never navigates.
	            	openLink(myWebView, "file:///android_asset/App/ZhiShi/TitleList2.html", url);
	            	return true;
	            }  
	            @Override  
	            public void onPageFinished(WebView view, String url) {  
	               super.onPageFinished(view, url); 
	               // Guarded by iFirstOpen, so init runs once. For ClassID 2 and user 0 the call
	               // is "javascript:init(2,0);".
	               if (iFirstOpen == 1){
	            	   iFirstOpen = 0;
	            	   myWebView.loadUrl("javascript:init(" + iClassID + "," + iUserId + ");");
	               }
	            }
	            @Override  
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	                super.onPageStarted(view, url, favicon);
	            }  

	   });
	}
	
	public void goBack(){
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		}
		else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@JavascriptInterface
		public void gotoContent(final int iContentID){
			// Both the WebView script call and startActivity run on the UI thread, because the
			// bridge is called from another thread.
			ZhiShiList2.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Adds the CSS class 'dian' to the tapped item through the page's $ function;
					// for id 15 the selector is '#btnContent15'.
					myWebView.loadUrl("javascript:$('#btnContent" + iContentID + "').addClass('dian')");
					Intent intent = new Intent(ZhiShiList2.this,ZhiShiContent.class);
					intent.putExtra("ContentID", iContentID);
					startActivity(intent);
				}
			});
		}
		
		@JavascriptInterface
		public void setTitle(String title){
			
			// An empty title is ignored and keeps the current bar title.
			if (!"".equals(title)){
				sTitle = title;
				taskSetBarTitle task = new taskSetBarTitle();
				task.execute(0);
			}
		}
		
		@JavascriptInterface
		public void gotoJingPin(){
			Intent intent = new Intent(ZhiShiList2.this,TopicJingPin.class);
			startActivity(intent);
		}
		
	}
	
	// Sets the bar title on the UI thread, since JS bridge calls arrive on a background thread
	class taskSetBarTitle extends AsyncTask<Integer, Integer, Integer> { 	 
        protected Integer doInBackground(Integer... params) {
        	return 0;
        }
        protected void onPostExecute(Integer result) {
        	super.onPostExecute(result);
        	// Reads sTitle when this runs, so a newer setTitle that arrives before it takes
        	// effect.
        	setBarTitle(sTitle);
        }  
	}
	
}
