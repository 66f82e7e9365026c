/*
 * Shows a topic list from a bundled asset page. After each load it hands the stored user ID to
 * page script, and the page can open a topic or another user's centre through the BGM bridge. Link
 * clicks load inside the same WebView instead of going through openLink.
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

public class TopicTong extends BaseActivity {
	//Web加载
	WebView myWebView;
	//网页地址
    String sUrl = "";
    int iUserID = 0;
    /** Called when the activity is first created. */
	@SuppressLint("JavascriptInterface") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        
        //获取用户ID
        iUserID = OperatePreference.getIntPreference("userid", 0);
        
        //设置标题
        setBarTitle("同龄妈妈");
        
        //设置返回按钮
        setGoBackButton();
        
        //加载控件
        myWebView = (WebView)findViewById(R.id.myWebView);

        //设置WebView
        setWebViewSetting(myWebView);
        
        //加载JS插件
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        
        sUrl = "file:///android_asset/App/topic/TopicListTong.html";
        
        //加载URL
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links the page follows load in this same WebView rather than going to openLink,
                // so navigation stays on this screen.
                myWebView.loadUrl(url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	// The script calls init with 1, 15 and the user ID, e.g. init(1, 15,0); when no ID
            	// is stored, and then gotoSort with iStateID, a name resolved inside the page
            	// script rather than by Java.
            	myWebView.loadUrl("javascript:init(1, 15," + iUserID + ");gotoSort(iStateID);");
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
		boolean bReturn = false;
		//Back事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, so pages reached through links are not revisited one by
			// one.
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
		
		//进入名称跳转
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username) {
			// The user ID and name from the page are passed unchanged to OtherUserCenter as
			// extras.
			Intent intent = new Intent(TopicTong.this, OtherUserCenter.class);
			
			//////////// 跳转 参数 ////////////
			//准备传送的参数
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			startActivity(intent);
		}
		//进入帖子
		@JavascriptInterface
		public void gotoContent(int iTopicID){
			// The topic ID is sent as an int extra under TopicID.
			Intent intent = new Intent(TopicTong.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
    		startActivity(intent);
		}
	}
}
