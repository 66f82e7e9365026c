/*
 * Shows the province list page. When the page calls gotoCity through the "BGM" bridge with a
 * province id, it opens SettingCity with that id as the "ProvinceID" extra and request code 1. If
 * SettingCity returns result code 1, this screen also sets result 1 and closes, passing the
 * success back to its own caller. This class sends nothing to the network.
 */
package com.valnelor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;

public class SettingProvince extends BaseActivity {	
	WebView myWebView;
	Button btnSave;
	int iUserID=0;
	String sUserName="";
	String sPassword="";
	float fHeight=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_province);
		setBarTitle("设置省份");
		setGoBackButton();
		
		myWebView=(WebView)findViewById(R.id.myWebView); 
		setWebViewSetting(myWebView);
		// Registered before the page loads so the page script can call BGM.gotoCity.
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		
		String sUrl="file:///android_asset/App/UserSetting/Province.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){ 
		    @Override 
		    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		    	// The link is loaded here and true is returned, keeping navigation inside the
		    	// WebView.
		    	myWebView.loadUrl(url);
		        return true; /*返回false，当发生跳转时，调用系统internet浏览器，返回true，返回自己*/ 
		    } 
		});
	}
	
	// 判断Title点击 哪一个按钮
	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode ==1) {
			// Any other result, such as leaving the city screen with Back (RESULT_CANCELED), keeps
			// this list open for another choice.
			if (resultCode ==1) {
				Intent intent = new Intent();
				// The intent is empty; callers only check the code 1.
				setResult(1, intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class JSInterface {
		@JavascriptInterface
		public void gotoCity(int provinceid) {
			Intent intent=new Intent(SettingProvince.this,SettingCity.class);
			intent.putExtra("ProvinceID", provinceid);
		 	// Request code 1 must match the check in onActivityResult, or a completed city choice
		 	// would not close this screen.
		 	startActivityForResult(intent, 1);
		}
	}
}
