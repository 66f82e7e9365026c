/*
 * Shows a bundled HTML topic list in a WebView and adds a "BGM" JavaScript bridge so the page can
 * open another user's center or a topic's content. After each page finishes loading, it calls the
 * page's init and gotoSort functions with the stored user id.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

/**
 * 
 * 同地妈妈页面
 *
 */
public class TopicTongDi extends BaseActivity {

	WebView myWebView ;
	String sUrl = "";
    /**
     * Read once in onCreate from the "userid" preference. It stays 0 when no user is stored, and
     * that 0 is passed to the page's init unchanged.
     */
    int iUserID = 0;
    @SuppressLint("JavascriptInterface")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		iUserID = OperatePreference.getIntPreference("userid", 0);
		setBarTitle("同地妈妈");
		setGoBackButton();
		myWebView=(WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(TopicTongDi.this),"BGM" );
		sUrl = "file:///android_asset/App/topic/TopicListTongDi.html";
        myWebView.loadUrl(sUrl);
        // The client is attached after the first loadUrl call. Every clicked link is loaded again
        // in this same WebView and true is returned, so links never open outside the activity.
        myWebView.setWebViewClient(new WebViewClient(){
   			public boolean shouldOverrideUrlLoading(WebView view, String url)
 			{
 				myWebView.loadUrl(url);		
 				return true;
 			}
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, including pages reached through links, so init
                // is re-sent each time: with user 42 the script is init(1,
                // 15,42);gotoSort(iStateID);. iStateID is sent as a bare script name, so it must
                // exist in the loaded page.
                myWebView.loadUrl("javascript:init(1, 15,"+iUserID+");gotoSort(iStateID);");
            }
        }); 
	}
	
	@Override
	public void goBack()
	{
		finish();
	}
	/**
	 * Back closes the activity directly instead of stepping back through WebView history. Only
	 * other keys reach the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish() ;
		}
		else
		{result = super.onKeyDown(keyCode, event);}
		return result;		
	}
	public class JSInterface extends JSInterfaceBase {
		  public  JSInterface(Activity activity)
		  {
			  super(activity);
		  }	
			@JavascriptInterface
			public void gotoOtherUserCenter(int userid,String username)
			{
			    Intent intent = new Intent(TopicTongDi.this, OtherUserCenter.class);
			    intent.putExtra("UserID", userid);    
			    intent.putExtra("UserName", username);
				startActivity(intent);
			}
			@JavascriptInterface
			public void gotoContent(int iTopicID)
			{
				Intent intent = new Intent(TopicTongDi.this, TopicContent.class);
				intent.putExtra("TopicID", iTopicID);
		        startActivity(intent);
			}
	}


}
