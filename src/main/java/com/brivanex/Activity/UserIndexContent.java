/*
 * Shows the user's message list from a bundled HTML page in a WebView and lets the user mark all
 * messages read. After each page load, the page's init function is called with the stored user id,
 * and a progress bar follows load progress through the WebChromeClient. The btnSetRead button runs
 * SetIsRead, which sends a GET request off the UI thread. On a reply of 1 it toasts success and
 * calls the page's setIsRead to update the list. Page scripts reach back through the JSInterface
 * bound as "BGM" to reload, close the screen or open a topic.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

//我的消息
public class UserIndexContent extends BaseActivity{
	WebView myWebView;
	//提示信息的ProgressBar
	private ProgressBar progressBar;
	//回复id
	int iCommentID=0;
	//用户id
	int iUserID=0;

	/**
	 * Kept so reloadUrl can load the same page again.
	 */
	String sUrl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.userindex_content);
        //实例化ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);  
	    progressBar.setMax(100); 
	    progressBar.setVisibility(View.VISIBLE);
	    setBarTitle("我的消息");
	    iUserID=OperatePreference.getIntPreference("userid", 0);
		//设置返回响应事件
		setGoBackButton();
		myWebView=(WebView)findViewById(R.id.myWebview_userindex_content); 
		setWebViewSetting(myWebView);
		//设置webview可以调用js方法		
		myWebView.addJavascriptInterface(new JSInterface(UserIndexContent.this), "BGM");
		sUrl="file:///android_asset/App/UserCenter/Message.html";
		myWebView.loadUrl(sUrl);
		// webview加载逻辑
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				if(isAssetUrl(url)){
					myWebView.loadUrl(url);
				}
				else{
					openExternal(url);
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//初始化webview
				myWebView.loadUrl("javascript:init("+iUserID+")");
			}
			//开始载入页面时， 显示提示信息的ProgressBar
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hides the progress dialog and replaces the failed page with the bundled 404
				// page.
				closeProgress();
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}			
		});
		//实现显示进度，需要WebChromeClient接口的支持
		myWebView.setWebChromeClient(new WebChromeClient(){
			//设置状态条状态，及加载完毕后的动作
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides only at 100, and onPageStarted shows it again for the next load.
				if(newProgress==100){
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		}); 
	    //设置已读
	    Button btnSetRead=(Button)findViewById(R.id.btnSetRead);
	    btnSetRead.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) {
				SetIsRead task=new SetIsRead();
				task.execute(0);
			}
	
	    });
	    
	}
	//处理接口返回值
	class SetIsRead extends AsyncTask<Integer, Integer, Integer>   
	{
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer iReturn=0;
			// With no stored user id, no request is sent and 0 is returned. Otherwise the response
			// body must parse as an integer, and any network or parse failure also yields 0, so
			// all these cases end in the failure toast.
			if(iUserID==0){
				return 0;
			}
			String sReturn="";
			String urlPath="http://www.app.example/mob/user/user.aspx?type=103&UserID="+iUserID;
			try {
				sReturn=CUtility.sendGetRequestAndGet(urlPath);
				iReturn=Integer.parseInt(sReturn);
			} catch (Exception e) {
				iReturn=0;
			}						
		    return iReturn;
		
		}

		@Override
		protected void onPostExecute(Integer result) {
			//关闭进度条
			closeProgress();
			super.onPostExecute(result);
			int iID= result;
			// Only a reply of exactly 1 counts as success, and the page's setIsRead then updates
			// the list without a reload.
			if(iID==1){
			    Toast.makeText(UserIndexContent.this, "已经全部设置为已读", Toast.LENGTH_LONG).show();
			    myWebView.loadUrl("javascript:setIsRead();");
			}
			else{
			    Toast.makeText(UserIndexContent.this, "设置失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			//显示进度条
			showProgress("正在提交数据... ");
	        // onPreExecute runs on the UI thread just before doInBackground, so the id is re-read
	        // right before the request and picks up a login made after onCreate.
	        iUserID=OperatePreference.getIntPreference("userid", 0);
			super.onPreExecute();
		}
		
	}
	private boolean isAssetUrl(String url) {
		return url != null && url.startsWith("file:///android_asset/") && !url.contains("..");
	}
	private void openExternal(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
	}
	@Override
	public void goBack() {		
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean value;
		 if(keyCode ==KeyEvent.KEYCODE_BACK){
				finish();
				value=true;					
		   }
		   else{
			     value = super.onKeyDown(keyCode, event);
		   }
		 return value;
	}	
	//接口的定义
    public class JSInterface extends JSInterfaceBase{
    	public JSInterface(Activity a) {
    		super(a);
    	}
  
		//重新载入页面
       @JavascriptInterface
       public void reloadUrl(){
    	   // Interface calls arrive on a background thread while WebView methods must run on the
    	   // UI thread, so the reload is posted there.
    	   UserIndexContent.this.runOnUiThread(new Runnable() {
    		   @Override
    		   public void run() {
    			   myWebView.loadUrl(sUrl);
    		   }
    	   });
       }
       
		//返回
       @JavascriptInterface
		public void goBack(){
			UserIndexContent.this.finish();
		}
		
	  //跳转到其帖子內容
		@JavascriptInterface
		public void goToContent(int iTopicID) {			
			// Opens TopicContent with the given id under the "TopicID" extra.
			Intent intent=new Intent(UserIndexContent.this,TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);	
		}
    	
    }
}
