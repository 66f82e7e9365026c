/*
 * Shows the photo wall from a page bundled in the app's assets. It exposes a BGM JavaScript bridge
 * so the page can reload itself or open a single photo's details. In-page link clicks go to
 * openLink with the asset URL rather than navigating, and the Back key closes the activity
 * outright instead of stepping back through WebView history.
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

public class TopicPhoto extends BaseActivity {
	//Web加载
	WebView myWebView;
	//网页地址
    String sUrl = "";
    /** Called when the activity is first created. */
	@SuppressLint("JavascriptInterface") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        
        //设置标题
        setBarTitle("照片墙");
        
        //设置返回按钮
        setGoBackButton();
        
        //添加广告
        addAd();
        
        //加载控件
        myWebView = (WebView)findViewById(R.id.myWebView);

        //设置WebView
        setWebViewSetting(myWebView);
        
        //加载JS插件
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        
        // The page comes from the app's bundled assets folder; reloadUrl returns to this same
        // address.
        sUrl = "file:///android_asset/App/photo/ImageList.html";
        
        //加载URL
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the link itself; openLink receives
                // both the current page address and the target.
                openLink(myWebView, sUrl, url);
                return true;
            }
        });
    }
    
    //返回
    public void goBack(){
    	this.finish();
    }
    
    //处理Back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back the activity finishes and true marks the event consumed; every other key keeps
		// the superclass handling.
		boolean bReturn = false;
		//Back事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity activity) {
			super(activity);
		}
		
		//重新加载页面
		@JavascriptInterface
		public void reloadUrl(){
			// The WebView may only be touched on the UI thread, and bridge calls arrive on another
			// thread, so the reload is posted.
			TopicPhoto.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		//进入照片详情
		@JavascriptInterface
		public void gotoDetails(String ImageID){
			// The photo ID travels as a String extra, matching the getStringExtra call
			// TopicPhotoDetails uses to read it.
			Intent intent = new Intent(TopicPhoto.this, TopicPhotoDetails.class);
			intent.putExtra("ImageID", ImageID);
    		startActivity(intent);
		}
	}
}
