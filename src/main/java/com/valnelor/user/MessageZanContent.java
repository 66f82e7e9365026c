/*
 * Shows the likes on a single post or reply in a local HTML page, opened by MessageZanList with
 * objectid, mokuaiid and commentid extras. mokuaiid selects which asset page is loaded, and once a
 * page finishes loading, the activity calls its init with the object and comment ids. Through the
 * "BGM" bridge the page can reload itself, close the screen, or open the liked topic or a liker's
 * profile.
 */
package com.valnelor.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.OtherUserCenter;
import com.brivanex.Activity.TopicContent;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

//消息页面
public class MessageZanContent extends BaseActivity {


	//WebView加载web组件
	WebView myWebView;
	int iCommentID = 0;
	int iUserID = 0;
	/**
	 * Extras from the opening intent, each 0 when absent; _ObjectId and _CommentId feed init, and
	 * _MokuaiId picks the page.
	 */
	int _ObjectId=0;
	int _MokuaiId=0;
	int _CommentId=0;
	
	String sUrl = "";
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
	       
		
		setContentView(R.layout.user_message);	
		
		_ObjectId=getIntent().getIntExtra("objectid",0);
	    _MokuaiId=getIntent().getIntExtra("mokuaiid", 0);
	    _CommentId=getIntent().getIntExtra("commentid", 0);
	    
		setBarTitle("赞");
		iUserID = OperatePreference.getIntPreference("userid",0);
		


		setGoBackButton();
		
		//加载赞的内容
	    //mokuaiId 8 文章 ，mokuaiId!=8 回帖单独处理
		myWebView = (WebView) findViewById(R.id.myWebview_userindex_content);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		// Only module 8 uses the first page; every other value, including the default 0, loads the
		// reply page.
		if(_MokuaiId==8)
		{
			sUrl = "file:///android_asset/App/UserCenter/MessageZanContent.html";
		}
		else
		{
			sUrl = "file:///android_asset/App/UserCenter/MessageZanContentHuiFu.html";
		}
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Same link rule as the list screens: asset pages without '..' stay here, other
				// non-null links go to an external app with a missing handler ignored, and true is
				// returned in every case.
				if (url != null && url.startsWith("file:///android_asset/") && !url.contains(".."))
				{
					myWebView.loadUrl(url);
				}
				else if (url != null)
				{
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch (ActivityNotFoundException e)
					{
					}
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished load hands the page both ids; for example, objectid 120 and
				// commentid 7 give javascript:init(120,7).
				myWebView.loadUrl("javascript:init(" +_ObjectId + ","+_CommentId+")");

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				closeProgress();
				//加载错误执行
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		
		Button btnSetRead = (Button)findViewById(R.id.btnSetRead);
		// The shared layout's set-read, refresh and image controls have no role on this detail
		// screen, so all three are hidden.
		btnSetRead.setVisibility(View.GONE);
		Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setVisibility(View.GONE);
		
		ImageView imgView = (ImageView)findViewById(R.id.imageView07);
		imgView.setVisibility(View.GONE);
		
		
	}
	/**
	 * 设置按钮点击事件返回
	 * 
	 * 
	 */

	public void goBack() {
		finish();
	}
	
	
	// 监听键盘按键事件
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		
		// Back closes the screen and consumes the event; other keys keep the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			bRet = true;
		}
		else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}
	
	
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity c) {
			super(c);	
		}
	
		@JavascriptInterface
		public void reloadUrl()
		{
			// Called from the page to load the chosen asset page again.
			myWebView.loadUrl(sUrl);
		}
		@JavascriptInterface
		public void goBack() {
			finish();
		}
		
		
	   @JavascriptInterface
	    public void GoToSource(int objectid) {
		    //跳转到原始帖子页面
		  
			Intent intent = new Intent(MessageZanContent.this, TopicContent.class);
			// The object id from the page is passed straight through as the topic to open.
			intent.putExtra("TopicID",objectid);
			startActivity(intent);
	   }
	   @JavascriptInterface
	    public void gotoOtherUserCenter(int userid) {

			Intent intent = new Intent(MessageZanContent.this, OtherUserCenter.class);
			// Opens the profile of the user id the page supplies.
			intent.putExtra("UserID",userid);			
			startActivity(intent);
	    }
		
	}

}
