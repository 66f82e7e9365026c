/*
 * Shows one featured post in a WebView whose address is a configured server prefix plus the
 * ContentID extra. The page can call back into the activity through a JavaScript bridge registered
 * as BGM. Link clicks inside the page are passed to openLink together with the base URL instead of
 * loading in place. The bridge methods reload the page or open the post, user-centre or full-list
 * activities, and the show-all button appears only when the IsShowMore extra is nonzero.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;

public class TopicJingPinDetails extends BaseActivity {
	//Web加载
	WebView myWebView;
	//网页地址
    String sUrl = "";
	/**
	 * Content ID from the launching Intent; if the extra is absent it stays null, and the
	 * concatenation below then appends the text null to the prefix.
	 */
	String sContentID = "";
    /** Called when the activity is first created. */
	@SuppressLint("JavascriptInterface") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_jingpin);
        
        //获取上一页面传来的参数
        sContentID = getIntent().getStringExtra("ContentID");
        
        // Defaults to 0 when the extra is missing, which hides the show-all button below.
        int iIsShowMore = getIntent().getIntExtra("IsShowMore", 0);
        
        //设置标题
        setBarTitle("精品贴");
        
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
        
        // The content ID is appended directly to the configured prefix, e.g. an ID of 42 adds the
        // characters 42 with no separator added here.
        sUrl = Config.URL_JINGPIN_DETAILS + sContentID;
        
        //加载URL
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself, so every link the
                // page follows goes through openLink along with the original sUrl.
                openLink(myWebView, sUrl, url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
            }
        });
        Button btnShowAll = (Button)findViewById(R.id.btnShowAll);
        // Any nonzero value keeps the button visible and wires it to open the full featured list.
        if(iIsShowMore == 0){
        	btnShowAll.setVisibility(View.GONE);
        }else{
        	btnShowAll.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				//跳转到全部精品贴页面
    				Intent intent = new Intent(TopicJingPinDetails.this, TopicJingPin.class);
	    		   	startActivity(intent);
    			}
    		});
        }
        
    }
    
    //返回
    public void goBack(){
    	this.finish();
    }
	
	/**
	 * Methods marked JavascriptInterface are callable from page script as BGM.<name> and run on a
	 * WebView background thread, which is why reloadUrl posts its work to the UI thread.
	 */
	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity activity) {
			super(activity);
		}
		
		//重新加载页面
		@JavascriptInterface
		public void reloadUrl(){
			TopicJingPinDetails.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		//进入帖子
		@JavascriptInterface
		public void gotoContent(int iTopicID){
			// Starting an activity is done directly from the bridge thread, unlike reloadUrl,
			// which touches the WebView and so must move to the UI thread.
			Intent intent = new Intent(TopicJingPinDetails.this, TopicContent.class);
    		intent.putExtra("TopicID", iTopicID);
    		startActivity(intent);
		}
		//进入名称跳转
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username) {
			Intent intent = new Intent(TopicJingPinDetails.this, OtherUserCenter.class);
			
			//////////// 跳转 参数 ////////////
			//准备传送的参数
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			startActivity(intent);
		}
		
	}
    
}
