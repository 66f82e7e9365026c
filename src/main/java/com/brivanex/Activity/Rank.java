/*
 * Shows the discussion-area ranking from a bundled HTML page. After every finished load it calls
 * the page's init with the current user id, then showContent. Clicked links load directly in the
 * same WebView, so init also runs on those pages. The only extra bridge call opens another user's
 * profile.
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
 * 交流区排行榜
 */
public class Rank extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	/**
	 * Stays at its default 0 when the login state is neither 0 nor 1.
	 */
	int iMyUserID;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		
		//获取我的用户ID
		int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
		if(iLoginState == 0){
			iMyUserID = 0;
		}else if(iLoginState == 1){
			iMyUserID = OperatePreference.getIntPreference("userid", 0);
		}
		
		setBarTitle("交流区排行榜");
		setGoBackButton();
		addAd();
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		this.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		//加载静态HTML
		sUrl = "file:///android_asset/App/Rank/PaiHang.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Unlike the profile screen, links are loaded in place without going through
				// openLink.
				myWebView.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The user id is read once in onCreate, so a login made later is not seen until
				// the screen is created again.
				myWebView.loadUrl("javascript:init(" + iMyUserID + ");showContent();");
			}
		});
	}

	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {   
        	// Closes the screen rather than stepping back through WebView history.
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
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username) {
			// Opens the profile screen, which reads the "UserID" extra.
			Intent intent = new Intent(Rank.this, OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			startActivity(intent);
		}
		
	}
}
