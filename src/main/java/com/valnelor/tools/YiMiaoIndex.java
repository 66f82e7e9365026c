/*
 * Shows a vaccine helper page in a WebView and keeps local reminders in step with the server. At
 * start, checkIsNormal asks the server (type=11) for the user's state: a reply of 1 loads
 * yimiao.html, sets _IsNormal and shows the settings button; anything else loads YiMiaoFake.html
 * and hides it. While _IsNormal is 1, each finished page load and each resume calls the page's
 * init with the user id and runs taskGetLocal, which replaces the JPush local notifications from
 * the server's list. Page script calls JSInterface to open other screens, reload, or toggle a
 * vaccine through taskSetFinish, which then restyles that entry in the page.
 */
package com.valnelor.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.ActivityNotFoundException;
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class YiMiaoIndex extends BaseActivity {
	WebView myWebView;
	Button btnSetting;
	/**
	 * Page chosen by checkIsNormal; empty until that task finishes, and reloadUrl reloads whatever
	 * it holds.
	 */
	String sUrl = "";		
	/**
	 * _IsDelete and _YiMiaoId are written by gotoSetFinish and read by taskSetFinish in both its
	 * background and UI steps, so a second call before the first task ends changes the values the
	 * first task uses.
	 */
	int _IsDelete;
	int _YiMiaoId;
	String _sJson = "";
	/**
	 * Stays 0 until checkIsNormal gets exactly 1; it gates init calls and notification scheduling.
	 */
	int _IsNormal = 0;
	int _UserId;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yimiaoindex);
		_UserId = OperatePreference.getIntPreference("userid",0);
		this.setBarTitle("疫苗助手");
		this.setGoBackButton();
		myWebView = (WebView)this.findViewById(R.id.myWebView);
		this.setWebViewSetting(myWebView);
		// Page script reaches JSInterface under the name "BGM".
		myWebView.addJavascriptInterface(new JSInterface(this),"BGM");
		myWebView.setWebViewClient(new WebViewClient() { 
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	            // Asset URLs load inside the WebView; any other non-null URL goes to an external
	            // viewer, with no handler silently ignored. Returning true in every case keeps the
	            // WebView from navigating by itself.
	            if (url != null && url.startsWith("file:///android_asset/")) {
	                myWebView.loadUrl(url); 
	                return true; 
	            }
	            if (url != null) {
	                try {
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                } catch (ActivityNotFoundException e) {
	                }
	            }
	            return true; 
	        }
	        
	        @Override 
	        public void onPageFinished(WebView view, String url) { 
	            super.onPageFinished(view, url);  
	            // Runs after every page load, including reloads and the 404 page, so in normal
	            // mode each load reruns init and reschedules the reminders.
	            if(_IsNormal == 1){
	            	myWebView.loadUrl("javascript:init(" + _UserId + ")");
	            	taskGetLocal task = new taskGetLocal();
	            	task.execute(0);
	            }
	        }
	        
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	super.onPageStarted(view, url, favicon);
	        }
	        
	        @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
     	          // A load error replaces the content with the bundled 404 page.
     	          view.loadUrl("file:///android_asset/404.html");
     	          super.onReceivedError(view, errorCode, description, failingUrl);
            }	        
	    });
		
		btnSetting = (Button)this.findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(YiMiaoIndex.this, YiMiaoRemind.class); 
	            startActivity(intent);
			}
		});
		
		// The first page is only loaded when this check finishes, so the WebView shows nothing of
		// this activity until then.
		checkIsNormal task = new checkIsNormal();
		task.execute(0);
	}
	
	@Override
    protected void onResume() {
       super.onResume();
       // On the first resume _IsNormal is normally still 0 because checkIsNormal has not finished,
       // so initial scheduling comes from onPageFinished instead.
       if(_IsNormal == 1){
    	   myWebView.loadUrl("javascript:init(" + _UserId + ");");
       	   taskGetLocal task = new taskGetLocal();
       	   task.execute(0);
       }
    }
	
	@Override
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity rather than stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@JavascriptInterface
		public void reloadUrl(){
			// JavaScript interface methods run off the UI thread, so the WebView call is posted to
			// the UI thread.
			YiMiaoIndex.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					YiMiaoIndex.this.myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void gotoDetails(int yimiaoid){
			Intent intent = new Intent(YiMiaoIndex.this, YiMiaoContent.class); 
			intent.putExtra("YiMiaoId",yimiaoid); 
            startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoDetails2(int yimiaoid){
			Intent intent = new Intent(YiMiaoIndex.this, YiMiaoContent.class);
			intent.putExtra("YiMiaoId",yimiaoid);
			// Same screen as gotoDetails, with an extra Type of 1.
			intent.putExtra("Type", 1); 
            startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoAdd(){
			Intent intent = new Intent(YiMiaoIndex.this, YiMiaoAddNew.class); 
			startActivityForResult(intent, 1);
		}
		
		@JavascriptInterface
		public void gotoSetFinish(int yimiaoid,int isdelete){
			// Kept in fields so taskSetFinish can read them in both its background and UI steps.
			_YiMiaoId = yimiaoid;
			_IsDelete = isdelete;
			taskSetFinish taskFinish = new taskSetFinish();
			taskFinish.execute(0);
		}
	}
	
	class checkIsNormal  extends AsyncTask<Integer, Integer, Integer>{
        protected Integer doInBackground(Integer... arg0) {
            Integer _ret;
             try{            	 
            	 int iUserID = OperatePreference.getIntPreference("userid", 0);
            	 // A missing user id (0), a failed request and a non-numeric reply all give 0;
            	 // only a reply parsing to 1 counts as normal.
            	 if(iUserID > 0)            	 {
            		 String ssState = CUtility.sendGetRequestAndGet("http://www.vaccine-service.example/mob/json/tools/ym/Index.aspx?type=11&UserID=" + iUserID);            	 
                     int iRet = Integer.parseInt(ssState);
                     _ret =  iRet; 
            	 }
            	 else{
            		 _ret = 0;
            	 }
             } 
             catch (Exception e) {            	 
            	 _ret = 0;
             }
             return _ret;
        }

        protected void onPostExecute(Integer result) {
            // Any result other than 1, failures included, shows the fake page with settings
            // hidden.
            if(result == 1){
            	sUrl = "file:///android_asset/App/tools/yimiao.html";
            	myWebView.loadUrl(sUrl);
            	YiMiaoIndex.this._IsNormal = 1;
            	btnSetting.setVisibility(View.VISIBLE);
            }
            else{
            	sUrl = "file:///android_asset/App/tools/YiMiaoFake.html";
            	myWebView.loadUrl(sUrl);
            	btnSetting.setVisibility(View.GONE);
            }            
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
	
	class taskGetLocal  extends AsyncTask<Integer, Integer, Integer>{
        protected Integer doInBackground(Integer... arg0) {
            Integer _ret;
             try{             	 
            	 // The raw reply goes to _sJson and the task reports 1 whatever its content;
            	 // parsing happens later on the UI thread.
            	 _sJson = CUtility.sendGetRequestAndGet("http://www.vaccine-service.example/mob/json/tools/ym/Index.aspx?type=8&UserID=" + _UserId);
                 _ret =  1;                 
             } 
             catch (Exception e) {             	
            	 _ret = 0;
             }
             return _ret;
        }

        protected void onPostExecute(Integer result) {
            if(result == 1){
            	try{
	            	// Expects an array of objects with an int YiMiaoId and a JieZhongTime in
	            	// "yyyy-MM-dd HH:mm:ss". A bad entry throws out of the whole loop, so entries
	            	// before it stay scheduled and those after it are dropped.
	            	JSONArray jsonArray = new JSONArray(_sJson);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						int iYiMiaoId = jsonObject.getInt("YiMiaoId");
						String JieZhongTime = jsonObject.getString("JieZhongTime");
						
						SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date okDate = sdf.parse(JieZhongTime);
						
						JPushLocalNotification ln = new JPushLocalNotification();
					    //设置通知内容
					    ln.setContent("今天将接种疫苗");
					    //设置通知标题
					    ln.setTitle("孕妇孕期必备");
					    
					    //设置通知id
					    ln.setNotificationId(iYiMiaoId);

					    //在接种时间通知
					    ln.setBroadcastTime(okDate);

					    // Each entry has its vaccine's id as notification id and fires at its
					    // JieZhongTime.
					    JPushInterface.addLocalNotification(YiMiaoIndex.this, ln);
					}
            	}
            	catch(Exception e){
            		
            	}
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing happens before the fetch, so a failed fetch leaves no reminders; re-adding
            // after clearing avoids piling up duplicates across resumes.
            JPushInterface.clearLocalNotifications(YiMiaoIndex.this);
        }
    }
	
	class taskSetFinish  extends AsyncTask<Integer, Integer, Integer>{
        protected Integer doInBackground(Integer... arg0) {
            Integer _ret;
             try{
            	 int iUserID = OperatePreference.getIntPreference("userid", 0);
            	 if(iUserID > 0){
            		 // _IsDelete of 0 sends a type=4 request; any other value sends type=5.
            		 if(_IsDelete == 0){
	            		 CUtility.sendGetRequestAndGet("http://www.vaccine-service.example/mob/json/tools/ym/Index.aspx?type=4&UserID=" + iUserID + "&YiMiaoId=" + _YiMiaoId);
            		 }
            		 else{
            			 CUtility.sendGetRequestAndGet("http://www.vaccine-service.example/mob/json/tools/ym/Index.aspx?type=5&UserID=" + iUserID + "&YiMiaoId=" + _YiMiaoId); 
            		 }
            		 // Success means only that the request did not throw; the server's reply is
            		 // not checked.
            		 _ret =  1;
            	 }
            	 else{
            		 _ret = 0;
            	 }
             } 
             catch (Exception e) {             	
            	 _ret = 0;
             }
             return _ret;
        }

        protected void onPostExecute(Integer result) {
            // Hides the progress shown in onPreExecute whatever the outcome.
            closeProgress();
            if(result == 1){
            	if(_IsDelete == 0){
            		// For id 7 the selector is '#imgSelect7': with _IsDelete 0 its image becomes
            		// quan_3 and its grandparent gains class q3; otherwise the image becomes
            		// quan_2 and q3 is removed.
            		myWebView.loadUrl("javascript:$('#imgSelect" + _YiMiaoId + "').attr('src','../style/img/quan_3.png')");
            		myWebView.loadUrl("javascript:$('#imgSelect" + _YiMiaoId + "').parent().parent().addClass('q3');");
            	}
            	else{
            		myWebView.loadUrl("javascript:$('#imgSelect" + _YiMiaoId + "').attr('src','../style/img/quan_2.png')");
            		myWebView.loadUrl("javascript:$('#imgSelect" + _YiMiaoId + "').parent().parent().removeClass('q3');");
            	}
            }              
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request starts and closed in onPostExecute.
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
    }
}
