/*
 * Shows one encyclopedia article, picked by the ContentID extra, as a remote page in a WebView,
 * and lets the user collect it, share it or comment on it. The URL carries the content id and the
 * stored user id. A JSInterface registered as "BGM" lets the page reload itself, start a share or
 * open comments. Collected state lives in iIsCollected. checkIsCollectedTask seeds it once at
 * start-up with a type=102 query. Each click on the collect button, for a logged-in user, runs
 * CollectTask, which sends type=100 or type=101 and flips the value.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.net.URLEncoder;

public class ZhiShiContent extends BaseActivity {
    WebView myWebView; 
    Button btnCollect,btnShare;
    String sUrl=""; 
    String _ShareUrl,_ShareSmallImageUrl,_ShareBigImageUrl,_ShareTitle;
    /**
     * iIsCollected holds 0 for not collected and 1 for collected. Both tasks and the button label
     * share it, and CollectTask writes it from its background thread.
     */
    int iContentID,iIsCollected = 0, iUserId;
    private ProgressBar progressBar;
     
    
    
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhishi);
		
		// A missing extra gives 0, and the page is still requested with ContentID=0.
		iContentID = getIntent().getIntExtra("ContentID", 0);
		
		
		setBarTitle("百科");

		
		setGoBackButton();
		addAd();
		
		myWebView = (WebView) findViewById(R.id.myWebView);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1); 
		progressBar.setMax(100);  
        progressBar.setVisibility(View.VISIBLE);  
		setWebViewSetting(myWebView);
		 
	    // The page reaches the JSInterface methods below as the global object "BGM".
	    myWebView.addJavascriptInterface(new JSInterface(ZhiShiContent.this), "BGM");
	    // Defaults to 0 when no user is stored, so the URL then carries UserId=0.
	    iUserId = OperatePreference.getIntPreference("userid",0);
	    
	    sUrl = "http://www.mombaby.example/mob/json/html/android/Content.aspx?ContentID=" + iContentID+ "&UserId=" + iUserId;
	    myWebView.loadUrl(sUrl);

	    myWebView.setWebViewClient(new WebViewClient() {  
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
	            	// Only URLs starting with "http" go to openLink. Returning true for every URL
	            	// stops the WebView from navigating by itself, so other schemes lead nowhere.
	            	if (url.startsWith("http")){
	            		openLink(myWebView, sUrl, url);
	            	}
	            	return true;
	            }  
	            @Override  
	            public void onPageFinished(WebView view, String url) {  
	               super.onPageFinished(view, url);
	            }  
	               
	            @Override  
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	                super.onPageStarted(view, url, favicon);
	                // Shown again on every new page load; onProgressChanged hides it once progress
	                // reaches 100.
	                progressBar.setVisibility(View.VISIBLE);
	                
	            }  
	            @Override  
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	            	super.onReceivedError(view, errorCode, description, failingUrl);
			    } 

	   });
	   
	   myWebView.setWebChromeClient(new WebChromeClient(){
		   public void onProgressChanged(WebView view, int newProgress) {  

			   progressBar.setProgress(newProgress);  
			   // Only an exact 100 hides the bar; the bar just tracks any lower value.
			   if(newProgress == 100){
				   progressBar.setVisibility(View.GONE); 
			   }
			     super.onProgressChanged(view, newProgress);
	      }
		});
		 
		 // Runs once per onCreate; the button label stays as the layout set it until onPostExecute
		 // returns a 0 or 1.
		 checkIsCollectedTask checkisCollected = new checkIsCollectedTask();
		 checkisCollected.execute(0);
		 
		 btnCollect = (Button) findViewById(R.id.btnAbout);
		 btnCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// loginstate 0 sends the user to Login and 1 toggles the collection; any other
				// value makes the click do nothing.
				int iLoginState = OperatePreference.getIntPreference("loginstate",0);
				if (iLoginState == 0){
					Intent intent = new Intent(ZhiShiContent.this, Login.class);
					startActivity(intent);
				} else if (iLoginState == 1){
					CollectTask Collect = new CollectTask();
					Collect.execute(0); 
				}
			}
		 });
		 
		 btnShare = (Button) findViewById(R.id.btnShare);
		 btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Only runs the page's own gotoShare script; native sharing happens only if that
				// script calls back into BGM.gotoShare.
				myWebView.loadUrl("javascript:gotoShare();");
			}
		 });
	}
			
	
	public void goBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity, without stepping back through the WebView's page
		// history.
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bRet = true;
		}else{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@JavascriptInterface
		public void reloadUrl(){
			// Bridge calls arrive off the UI thread, and the WebView must be used on the UI
			// thread, hence runOnUiThread.
			ZhiShiContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void gotoShare(String url,String imageurl,String title,String text){
			// The share link is rebuilt from iContentID; the url argument from the page is not
			// used.
			_ShareUrl = "http://www.mombaby.example/mob/share/zhishi/Content.aspx?ContentID=" + iContentID;
			_ShareSmallImageUrl = imageurl;
			// The large image URL is the small one with the "_165x120.jpg" suffix removed, e.g.
			// "pic/a_165x120.jpg" becomes "pic/a". URLs without that suffix stay unchanged.
			_ShareBigImageUrl = _ShareSmallImageUrl.replace("_165x120.jpg", "");
			_ShareTitle = title;
			// The base class receives the large image before the small one.
			super.gotoShare(_ShareUrl, _ShareBigImageUrl, _ShareSmallImageUrl, _ShareTitle, text);
		}
		

		@JavascriptInterface
		public void gotoComment(){
			Intent intent = new Intent(ZhiShiContent.this,Comment.class);
			// Comment opens with module 1 and this article's id as its theme.
			intent.putExtra("MoKuaiId", 1);
			intent.putExtra("ThemeId", iContentID);
			startActivity(intent);
		}
		
	}
	
	class checkIsCollectedTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			int ssRet = 0;
			Integer integer = 0;
			try{
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				// With no stored user, no request is sent and the result stays 0.
				if (iUserID > 0){
					//100 收藏，101 取消收藏 102 判断是否收藏
					final String ssUrl = "http://www.mombaby.example/mob/Zhishi.aspx?type=102&UserID=" + iUserID +"&contentid=" + iContentID;
					String ssState = CUtility.sendGetRequestAndGet(ssUrl);
					// The reply must be a bare integer after trimming. If parsing throws, the
					// catch leaves integer at 0.
					ssRet = Integer.parseInt(ssState.trim());
				}
				integer = Integer.valueOf(ssRet);
			} catch (Exception e) {				
			}
			return integer;
		}
		@Override
		protected void onPostExecute(Integer result) {
			iIsCollected = result;
			// iIsCollected takes any returned value, but only 0 and 1 change the label.
			// CollectTask treats any nonzero value as collected.
			if (iIsCollected == 0){
				btnCollect.setText("收藏");
			} else if (result == 1){
				btnCollect.setText("已收藏");
			}
			super.onPostExecute(result);
		}
	}
	
	class CollectTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			int ssRet = 0;
			Integer integer = 0;
			try{
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				final String ssPassword = OperatePreference.getStringPreference("password", "");				
				if (iUserID > 0){
					//100 收藏，101 取消收藏 102 判断是否收藏
					String ssUrl ="";
					// The action depends on the current state: 0 sends type=100 and sets 1,
					// anything else sends type=101 and sets 0. The reply body is not read.
					if (iIsCollected == 0){
						ssUrl = "http://www.mombaby.example/mob/Zhishi.aspx?type=100&UserID=" + iUserID +"&ContentID=" + iContentID + "&Password=" + URLEncoder.encode(ssPassword, "UTF-8");
						CUtility.sendGetRequestAndGet(ssUrl);
						iIsCollected = 1;
					}else{
						ssUrl = "http://www.mombaby.example/mob/Zhishi.aspx?type=101&UserID=" + iUserID +"&ContentID=" + iContentID + "&Password=" + URLEncoder.encode(ssPassword, "UTF-8");
						CUtility.sendGetRequestAndGet(ssUrl);
						iIsCollected = 0;
					}
					// The result is the new state, or 0 when no user is stored; onPostExecute
					// picks the toast and label from it.
					ssRet = iIsCollected;
				}
				integer = Integer.valueOf(ssRet);
			} catch (Exception e) {				
			}
			return integer;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Dismisses the dialog that onPreExecute opened.
			closeProgress();
			if (result == 0){
				Toast.makeText(ZhiShiContent.this, "取消收藏", Toast.LENGTH_LONG).show();
				btnCollect.setText("收藏");
			} else if (result == 1){
				Toast.makeText(ZhiShiContent.this, "收藏成功", Toast.LENGTH_LONG).show();
				btnCollect.setText("已收藏");
			}
			super.onPostExecute(result);
		}
		@Override
	    protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
	}
	
}
