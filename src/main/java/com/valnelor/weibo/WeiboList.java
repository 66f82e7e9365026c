/*
 * Shows a list page from the bundled HTML assets in a WebView and lets the page script open other
 * screens through the bridge object named "BGM". Link clicks are handed to the inherited openLink.
 * The script can open the per-member list, passing a name and id as Intent extras, or open a
 * browser screen, which gets its address and title from stored preference values instead.
 */
package com.valnelor.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.PageBrowser;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class WeiboList extends BaseActivity {

	WebView myWebView;
	
	String sUrl = "";
	
	@SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.weibolist);
		
		super.setBarTitle("微博");
		
		setGoBackButton();
		
		addAd();
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		
		super.setWebViewSetting(myWebView);
		
		// The page script reaches the JSInterface methods through the global name "BGM"; renaming
		// it breaks every call from the HTML.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/weibo/WeiboList.html";
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				// Returning true stops the WebView from loading the link itself, so openLink alone
				// decides the navigation; it gets both this page's address and the clicked one.
				openLink(myWebView, sUrl, url);
	           return true; 
	        }
	        
			@Override
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            
	        }
	    }) ;
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity context)
		{
			super(context);
		}
		
		
		@JavascriptInterface
		public void gotoWeiboListByMember(String weiboname,int memberid) {
			Intent intent = new Intent(WeiboList.this, WeiboListByMember.class);
			intent.putExtra("WeiboName", weiboname);
			intent.putExtra("MemberID", memberid);
			startActivity(intent);
		}
		
	
		@JavascriptInterface
		public void gotoUrl(String url) {
			// The browser screen gets no extras, so the keys "pagebrowser_url" and
			// "pagebrowser_title" must match wherever they are read; each call overwrites the
			// previous values.
			OperatePreference.EditStringPreference("pagebrowser_url", url);
			OperatePreference.EditStringPreference("pagebrowser_title", "孕妇孕期必备");
			
			Intent intent = new Intent(WeiboList.this, PageBrowser.class);
			startActivity(intent);
		}
		
	}
	
	
	public void goBack(){
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		boolean flag = false;
		
		// Consuming back and finishing means it never steps back through the WebView's page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag		= true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
