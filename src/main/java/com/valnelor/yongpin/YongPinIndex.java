/*
 * Runs a home screen whose bundled page is given the stored user id through its getData function
 * once each load finishes. On return to the screen, the data is refreshed in place only if the
 * stored "yongpin_checkedno" value changed since the last check, and a refresh button reloads the
 * whole page with a freshly read user id. The "BGM" bridge lets the page open detail, list, rank,
 * checklist, login or profile screens. The back key asks for confirmation and then ends the whole
 * process.
 */
package com.valnelor.yongpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.qingdan.QingDanList;
import com.valnelor.setting.SettingUserInfo;
import com.brivanex.Activity.GoodsBaiCai;
import com.brivanex.Activity.GoodsClassList;
import com.brivanex.Activity.GoodsDetails;
import com.brivanex.Activity.GoodsTitleList;
import com.brivanex.Activity.Login;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class YongPinIndex extends BaseActivity {

	WebView myWebView;
	
	Button btnRefresh;

	String sUrl = "";
	
	/**
	 * Reread from preferences before the getData calls made after refresh or resume, so a login
	 * done on another screen is picked up.
	 */
	int iUserId = 0;
	
	/**
	 * Snapshot of the stored "yongpin_checkedno" value, compared in onResume to detect a change
	 * made elsewhere.
	 */
	int _StateId = 0;
	
	/**
	 * Stays 1 until the first page finishes loading, so onResume does not call page script before
	 * the page exists.
	 */
	int iFirstOpen = 1;	
	
	@SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.topic);
		
		super.setBarTitle("用品");
		
		myWebView = (WebView)findViewById(R.id.myWebView_topiclist);
		
		iUserId = OperatePreference.getIntPreference("userid",0);
		
		_StateId = OperatePreference.getIntPreference("yongpin_checkedno", 0);
		
		super.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/yongpin/index.html";
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				myWebView.loadUrl(url);
	           return true; 
	        }
	        
			@Override
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            
	            // Runs after every load, including those started by the refresh button, reloadUrl
	            // and the error page.
	            myWebView.loadUrl("javascript:getData(" + iUserId + ");");
	            
	            iFirstOpen = 0;
	        }
	        
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
		        super.onPageStarted(view, url, favicon);
		    }
			
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        view.loadUrl("file:///android_asset/404.html");
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
	    }) ;
		
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		
		btnRefresh.setOnClickListener(new View.OnClickListener( ) {
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(YongPinIndex.this, R.anim.rotate_btn);
				btnRefresh.startAnimation(animation);
				
				// Rereading the user id before the reload means the getData call in onPageFinished
				// uses the current login.
				iUserId = OperatePreference.getIntPreference("userid",0);
				
				myWebView.loadUrl(sUrl);
			}
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, before the page has loaded; this check skips
        // that case.
        if (iFirstOpen == 0) {
        	int nowStateId = OperatePreference.getIntPreference("yongpin_checkedno", 0);
        	
	        // Only a changed value triggers a refresh, and it calls getData on the loaded page
	        // without reloading it; e.g. a stored 3 earlier and 5 now calls getData and then keeps
	        // 5.
	        if (_StateId != nowStateId) {
	        	iUserId = OperatePreference.getIntPreference("userid", 0);
	            myWebView.loadUrl("javascript:getData(" + iUserId + ")");
	            
	            _StateId = nowStateId;
	        }
        }
    }
	
	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity context)
		{
			super(context);
		}
		
		@JavascriptInterface
		public void reloadUrl() {
			myWebView.loadUrl(sUrl);
		}
		
		@JavascriptInterface
		public void gotoDetails(String sUrl,String iTaobaokeID,int iState) {
			Intent intent = new Intent(YongPinIndex.this, GoodsDetails.class);
			intent.putExtra("Url", sUrl);
			intent.putExtra("TaobaokeID", iTaobaokeID);
			intent.putExtra("State", iState);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoBaiCai() {
			Intent intent = new Intent(YongPinIndex.this, GoodsBaiCai.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoLieBiao() {
			Intent intent = new Intent(YongPinIndex.this, GoodsClassList.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoQingDan() {
			Intent intent = new Intent(YongPinIndex.this, QingDanList.class);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoRank(int stateid) {
			Intent intent = new Intent(YongPinIndex.this, YongPinRank.class);
			intent.putExtra("StateId", stateid);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoSetBabyInfo() {
			// Login state 0 opens the login screen and 1 the user settings screen; any other value
			// does nothing.
			int iLoginState = OperatePreference.getIntPreference("loginstate",0);
			//未登录
			if (iLoginState == 0) {
				Intent intent = new Intent(YongPinIndex.this, Login.class);
				startActivity(intent);
			} else if (iLoginState == 1) {
				Intent intent = new Intent(YongPinIndex.this, SettingUserInfo.class);
				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void goToTitleList(int ClassID,int IsHasChild,String ClassName) {
			Intent intent = new Intent(YongPinIndex.this, GoodsTitleList.class);
			intent.putExtra("ClassID", ClassID);
			intent.putExtra("IsHasChild", IsHasChild);
			intent.putExtra("ClassName", ClassName);
			startActivity(intent);
		}
		
	}
	
	
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
				
			boolean flag = false;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				
				// The event is consumed whether the user confirms or cancels, so back never closes
				// the screen by itself.
				flag = true;
				
				new AlertDialog.Builder(this) 
				.setTitle("确定退出？")
				.setMessage("确定退出吗？")
				.setPositiveButton("确定",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						// Ends the whole process, not only this activity.
						System.exit(0);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					// Cancel only dismisses the dialog.
					public void onClick(DialogInterface dialog,int which){
						
					}
				})
				.show(); 
				
				break;
				
			default:
				flag = super.onKeyDown(keyCode, event);
			}

			return flag;
		}
	
}
