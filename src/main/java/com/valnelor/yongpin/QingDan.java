/*
 * Manages a checklist page: the bundled page is loaded in a WebView, given the stored user id
 * through its init function, and can mark or unmark an item through the "BGM" bridge. Each mark
 * request runs as an AsyncTask that sends a GET request with the stored user id, password and item
 * id, parses the reply as an integer, and then either tells the page to update that item or shows
 * a toast. The item id travels from the bridge to the tasks through the shared field iContentID.
 */
package com.valnelor.yongpin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.GoodsTitleList;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class QingDan extends BaseActivity {

	WebView myWebView;
	
	int iUserID;
	
	String sPassword;
	
	int iContentID;
	
	String sUrl = "";
	
	@SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		
		// Credentials are read once here; later changes to the stored values are not seen until
		// the screen is created again.
		iUserID = OperatePreference.getIntPreference("userid", 0);
		
		sPassword = OperatePreference.getStringPreference("password", "");
		
		super.setBarTitle("清单");
		
		setGoBackButton();
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		
		super.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/QingDan/Index.html";
		
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {     
				openLink(myWebView, sUrl, url);
	           return true; 
	        }
	        
			@Override
	        public void onPageFinished(WebView view, String url)
	        {
	            super.onPageFinished(view, url);
	            
	            // Hands the page the user id after every load, including reloads and the error
	            // page; with no stored user this is init(0).
	            myWebView.loadUrl("javascript:init("+ iUserID +");");
	        }
	        
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
					
		        super.onPageStarted(view, url, favicon);
		    }
			
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        // Replaces a failed load with the bundled 404 page; that page finishing also
		        // triggers the init call above.
		        view.loadUrl("file:///android_asset/404.html");
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
	    }) ;
	}
	
	

	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity context)
		{
			super(context);
		}
		
		@JavascriptInterface
		public void reloadUrl() {
			// Bridge methods are invoked off the UI thread and WebView calls must run on the UI
			// thread, so the reload is posted there.
			QingDan.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void setSelected(int contentid) {
			// The id is stored in the field rather than passed to the task; the task reads it when
			// building the request and again in onPostExecute.
			iContentID = contentid;
			taskSetSelected task = new taskSetSelected();
			// The argument 0 is not read by doInBackground.
			task.execute(0);
		}
		
		@JavascriptInterface
		public void setNotSelected(int contentid) {
			iContentID = contentid;
			taskSetNotSelected task = new taskSetNotSelected();
			task.execute(0);
		}
		
		@JavascriptInterface
		public void goToTitleList(int ClassID,int IsHasChild,String ClassName) {
			Intent intent = new Intent(QingDan.this, GoodsTitleList.class);
			intent.putExtra("ClassID", ClassID);
			intent.putExtra("IsHasChild", IsHasChild);
			intent.putExtra("ClassName", ClassName);
			startActivity(intent);
		}
		
	}
	
	
	class taskSetSelected extends AsyncTask<Integer, Integer, Integer> {
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String sssurl = "";
			
			int iResult = 0;
				
			try {
				// With no logged-in user (id 0 or below) no request is sent and the result stays
				// 0, which shows the failure toast.
				if (iUserID > 0) {
					// type=1 marks the item; the password is URL-encoded as UTF-8 so characters
					// such as & or spaces keep the query intact. For user 7 and item 15 the query
					// ends with UserID=7&Password=...&ContentID=15.
					sssurl = "http://www.shop.example/mob/QingDan.aspx?type=1&UserID="+ iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8") + "&ContentID=" + iContentID;
					String sResult = CUtility.sendGetRequestAndGet(sssurl);
					
					// A reply that is not a plain integer throws NumberFormatException, which the
					// catch below absorbs, leaving 0.
					iResult = Integer.parseInt(sResult);
				}
			}catch(Exception e){
				
			}
			
			return iResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();

			super.onPostExecute(result);
			
			// 1 updates the page, 0 shows a failure toast, -1 asks the user to log out and in
			// again; any other value only closes the progress indicator.
			if (result == 0){
				Toast.makeText(QingDan.this, "修改失败", Toast.LENGTH_LONG).show();
			} else if (result == -1) {
				Toast.makeText(QingDan.this, "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG).show();
			}  else if (result == 1) {
				myWebView.loadUrl("javascript:setSelected(" + iContentID + ")");
			} 
		}
	}
	
	
	class taskSetNotSelected extends AsyncTask<Integer, Integer, Integer> {
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String sssurl = "";
			
			int iResult = 0;
				
			try {
				if (iUserID > 0) {
					// Same request as the marking task, but type=2 removes the mark.
					sssurl = "http://www.shop.example/mob/QingDan.aspx?type=2&UserID="+ iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8") + "&ContentID=" + iContentID;
					String sResult = CUtility.sendGetRequestAndGet(sssurl);
					
					iResult = Integer.parseInt(sResult);
				}
			}catch(Exception e){
				
			}
			
			return iResult;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();

			super.onPostExecute(result);
			
			if (result == 0){
				Toast.makeText(QingDan.this, "修改失败", Toast.LENGTH_LONG).show();
			} else if (result == -1) {
				Toast.makeText(QingDan.this, "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG).show();
			}  else if (result == 1) {
				// Calls the page's setNotSelected with the id last stored in iContentID.
				myWebView.loadUrl("javascript:setNotSelected(" + iContentID + ")");
			} 
		}
	}
	
	
	public void goBack(){
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		boolean flag = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag		= true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
}
