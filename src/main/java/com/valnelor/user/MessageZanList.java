/*
 * Shows the list of likes the logged-in user received as a local HTML page in a WebView. After
 * each load the page gets the user id through init. Tapping an entry calls gotoMessageContent,
 * which opens MessageZanContent with the entry's object, module and comment ids. The mark-all-read
 * button runs SetIsRead, which sends the user id to the server off the UI thread and re-runs init
 * when the server answers 1.
 */
package com.valnelor.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

//消息页面
public class MessageZanList extends BaseActivity {


	//WebView加载web组件
	WebView myWebView;
	int iCommentID = 0;
	/**
	 * Logged-in user id, 0 when none is stored; read again before each mark-all-read request.
	 */
	int iUserID = 0;
	
	/**
	 * Page address reused by reloadUrl; the request URL in SetIsRead is a separate local of the
	 * same name.
	 */
	String sUrl = "";
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
	       
		
		setContentView(R.layout.user_message);	
		setBarTitle("赞");
		iUserID = OperatePreference.getIntPreference("userid",0);
		
		
		setGoBackButton();
		
		//加载赞消息内容
		
		myWebView = (WebView) findViewById(R.id.myWebview_userindex_content);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
				
		
		sUrl = "file:///android_asset/App/UserCenter/MessageZanList.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Asset pages without '..' stay in this WebView, other links go to an external
				// viewer with a missing handler ignored, and returning true keeps the WebView from
				// loading any of them itself.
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
				// Each finished load hands the page the current user id, for example
				// javascript:init(42) for user 42.
				myWebView.loadUrl("javascript:init(" + iUserID + ")");
				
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
		Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
		// The refresh button and image are hidden here, while the set-read button stays visible
		// and is wired below.
		btnRefresh.setVisibility(View.GONE);
		
		ImageView imgView = (ImageView)findViewById(R.id.imageView07);
		imgView.setVisibility(View.GONE);
		
		Button btnSetRead = (Button)findViewById(R.id.btnSetRead);
		btnSetRead.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				
				SetIsRead ts = new SetIsRead();
				// The 0 argument is not read by doInBackground.
				ts.execute(0);
				
			}
		});
		
		
		
		
		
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
			myWebView.loadUrl(sUrl);
		}
		@JavascriptInterface
		public void goBack() {
			finish();
		}
		@JavascriptInterface
		public void gotoMessageContent(int id,int objectid,int mokuaiid,int commentid) {

			// These extra keys must match the names MessageZanContent reads; mokuaiid 8 there
			// selects the post page and any other value the reply page.
			Intent intent = new Intent(MessageZanList.this, MessageZanContent.class);
			intent.putExtra("objectid",objectid);
			intent.putExtra("mokuaiid",mokuaiid);
			intent.putExtra("commentid",commentid);
			startActivity(intent);
		}
	}
	
	
	
	/**
	 * Runs the mark-all-read request: progress and the user id refresh on the UI thread, the HTTP
	 * call on a worker thread, then the result toast back on the UI thread.
	 */
	class SetIsRead extends AsyncTask<Integer, Integer, Integer>
	{

		@Override
		protected Integer doInBackground(Integer... params) {
			
			int iRet = 0;
			
			// No request is sent without a logged-in user, and the resulting 0 leads to the
			// failure toast.
			if(iUserID==0)
			{
				return iRet;
				
			}
			
			// Same request as the system-message list except for the mokuaiId value in the query.
			String sUrl = "http://www.babycircle.example/mob/json/USER/NewGetMessage.aspx?type=6&mokuaiId=8&UserID=" + iUserID;
			try
			{
				String sMessage = CUtility.sendGetRequestAndGet(sUrl);
				// The reply must be a plain integer; non-numeric replies and network errors are
				// caught and end as 0.
				iRet = Integer.parseInt(sMessage);
			}
			catch(Exception e)
			{
				iRet =0;
			}
			
			return iRet;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			closeProgress();			
			super.onPostExecute(result);	
			int iRet = result;
			// Only a reply of 1 counts as success and redraws the list through init; every other
			// value shows the retry message.
			if(iRet == 1)
			{
				//设置全部已读，并刷新页面
				Toast.makeText(MessageZanList.this, "已经全部设置为已读", Toast.LENGTH_LONG).show();
				myWebView.loadUrl("javascript:init(" + iUserID + ");");
			}
			else
			{
				Toast.makeText(MessageZanList.this, "设置失败，请稍后重试", Toast.LENGTH_LONG).show();
				
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			// Read again so the request uses the current login even if it changed since onCreate.
			iUserID = OperatePreference.getIntPreference("userid",0);
			super.onPreExecute();
		}
		
	}

}
