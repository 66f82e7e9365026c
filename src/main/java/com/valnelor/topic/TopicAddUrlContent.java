/*
 * Shows the address from the url extra in a WebView so the user can browse to a page and pick it.
 * The share button returns the currently shown URL as the AddLink extra with result 1. The finish
 * button, the back key, and the back button with no history left all close the screen without a
 * result.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;

public class TopicAddUrlContent extends BaseActivity{

	WebView myWebView;
	Button btnFinish;
	Button btnShareUrl;
	String sUrl="";
	
	@SuppressLint("JavascriptInterface") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_add_url_content);
		
		setBarTitle("设置网址");
		
		sUrl=getIntent().getStringExtra("url");
		
		myWebView=(WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	boolean bRet=false;
            	// URLs starting with http, https included, load inside this view; any other scheme
            	// returns false, so WebView handles it itself.
            	if(url.startsWith("http")){
	            	myWebView.loadUrl(url);
	            	bRet=true;
            	}
                return bRet;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
		});
		
		btnFinish=(Button)findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
			
		});
		
		Button btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back steps through page history first and closes the screen only when none is
				// left; stepping back also makes the finish button visible.
				if(myWebView.canGoBack()){
					myWebView.goBack();
					btnFinish.setVisibility(View.VISIBLE);
				}
				else finish();
			}
			
		});
		
		btnShareUrl=(Button)findViewById(R.id.btnShareUrl);
		btnShareUrl.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// getUrl gives the page shown now, after any navigation or back steps, not the
				// starting url extra.
				String link= myWebView.getUrl();
				
				Intent intent = new Intent();
				intent.putExtra("AddLink", link);
				setResult(1,intent);
				finish();
			}
		});
	}
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity a)
		{
			super(a);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void goBack() {
		finish();
	}
}
