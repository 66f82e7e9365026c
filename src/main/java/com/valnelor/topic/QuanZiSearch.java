/*
 * Runs the theme search page in a WebView, reusing the list screen's layout, and starts the page
 * with only the stored user id. The "BGM" bridge lets the page reload, show or hide progress, open
 * another user's center or a theme's content screen, and close the activity.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.OtherUserCenter;
import com.brivanex.CPublic.ActionSheet;
import com.brivanex.CPublic.App;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class QuanZiSearch extends BaseActivity {
	WebView myWebView;
	Button btnRefresh;
	ActionSheet menuView;
	String sUrl= "";
	int iLoginState = 0;
	int _iThemeId=0;
	int _iUserId=0;
	String _sThemeName="";
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_quanzi_guanzhulist);
		// Reads lowercase extra keys "themeid" and "themename", unlike the "ThemeId" key used by
		// the list screen.
		this._iThemeId = getIntent().getIntExtra("themeid", 0);
		_sThemeName = getIntent().getStringExtra("themename");
		this._iUserId = OperatePreference.getIntPreference("userid", 0);
		this.setBarTitle("圈子搜索");	
		this.setGoBackButton();

		myWebView = (WebView) findViewById(R.id.myWebView);		
		app=new App(this);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl="file:///android_asset/App/topic/QuanZiSearch.html";
		

		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient(){
			/**本地页面在本界面打开，其他网址交给系统浏览器*/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(myWebView, sUrl, url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only the user id is passed; it is 0 when no one is logged in.
				myWebView.loadUrl("javascript:mOutput.init("+_iUserId+")");	
			}
		});
		
    }	
	
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity){
			super(activity);	
		}
		/**
		 * 重新加载页面
		 */
		@JavascriptInterface
		public void reloadUrl() {
			QuanZiSearch.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		/**
		 * 显示进度条
		 */
		@JavascriptInterface
		public void showProgress() {
			showprogress();
		}
		/**
		 * 隐藏进度条
		 */
		@JavascriptInterface
		public void hideProgress(){
			closeProgress();
		}
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username,int commentId) {
			
			//用户主页
	    	Intent intent = new Intent();
	    	intent.setClass(QuanZiSearch.this, OtherUserCenter.class);
	    	intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			// These extras are fixed: bankuaiId 3, with themeId and commentId 0 whatever the page
			// passes.
			intent.putExtra("bankuaiId", 3);
			intent.putExtra("themeId", 0);
			intent.putExtra("commentId", 0);
	    	startActivity(intent);
			
		}
		
		@JavascriptInterface
		public void gotoQuanZiContent(int themeid, String themename) {
			
			//圈子内容
	    	Intent intent = new Intent();
	    	// Opens QuanZiContent with the same lowercase keys that this screen reads from its own
	    	// Intent.
	    	intent.setClass(QuanZiSearch.this, QuanZiContent.class);
	    	intent.putExtra("themeid", themeid);
	    	intent.putExtra("themename", themename);
	    	startActivity(intent);
			
		}
		
		@JavascriptInterface
		public void  goback(){
			// Lets the page close the activity through goBack, the same as the back key.
			QuanZiSearch.this.goBack();
		}
		
		
	}
	
	public void showprogress()
	{
		// Called from the bridge's showProgress, whose name hides the activity's
		// showProgress(String) inside the inner class.
		this.showProgress("正在加载...");
	}
	
	
	@Override
	public void goBack() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;        	
		// Consumes the back key and finishes the activity without walking back through the page
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
