/*
 * Shows one photo's detail page from a bundled asset, passes the user and photo IDs into page
 * script once loading finishes, and lets the user toggle a favourite on the server. On creation a
 * background task asks the server whether this user already favourites the photo and stores the
 * answer in iIsLike. The bridge's setLike then either opens Login or runs a task that sends an add
 * or remove request, flips that flag and tells the page which state to show. The tasks, the bridge
 * and the page callbacks share sImageID, iIsLike and the WebView.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class TopicPhotoDetails extends BaseActivity {
	//Web加载
	WebView myWebView;
	//网页地址
    String sUrl = "";
    String sImageID = "";	//照片ID
    int iUserID = 0;	//用户ID
    /**
     * Starts at 0 and is overwritten when checkIsLikeTask finishes; taskLike reads it to choose
     * add or remove, so a tap before the check returns treats the photo as not yet liked.
     */
    int iIsLike = 0;	//是否收藏   1=是   0=否
    /** Called when the activity is first created. */
	@SuppressLint("JavascriptInterface") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        
        //获取用户ID
        iUserID = OperatePreference.getIntPreference("userid", 0);
        
        //获取上一页面传来的参数
        sImageID = getIntent().getStringExtra("ImageID");
        
        // Started before the WebView is set up; its result only updates iIsLike and does not
        // change the page.
        checkIsLikeTask taskCheckIsLike = new checkIsLikeTask();
		taskCheckIsLike.execute(0);
        
        //设置标题
        setBarTitle("照片墙");
        
        //设置返回按钮
        setGoBackButton();
        
        //加载控件
        myWebView = (WebView)findViewById(R.id.myWebView);

        //设置WebView
        setWebViewSetting(myWebView);
        
        //加载JS插件
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        
        sUrl = "file:///android_asset/App/photo/ImageListDetails.html";
        
        //加载URL
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(myWebView, sUrl, url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	// Both values are spliced into the script text as they are, e.g. user 7 and photo
            	// 15 give init(7,15); and this runs after every finished load, reloads included.
            	myWebView.loadUrl("javascript:init(" + iUserID + "," + sImageID + ");");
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
			// Back closes this screen directly instead of stepping back through WebView history.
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
		
		//重新加载页面
		@JavascriptInterface
		public void reloadUrl(){
			TopicPhotoDetails.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		//进入帖子
		@JavascriptInterface
		public void gotoContent(int iTopicID){
			Intent intent = new Intent(TopicPhotoDetails.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
    		startActivity(intent);
		}
		//设置收藏状态
		@JavascriptInterface
		public void setLike(String sImageID){
			// A stored login state of 0 opens Login, 1 starts the toggle, and any other value does
			// nothing.
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			if(iLoginState == 0){
				Intent intent = new Intent(TopicPhotoDetails.this, Login.class);
				startActivity(intent);
			}else if(iLoginState == 1){
				taskLike task = new taskLike();
	    		task.execute(0);
			}
		}
	}
	
	//提交收藏请求
	class taskLike extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int iState = 0;
			try{
				//获取保存的用户ID、密码
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				String sPassword = OperatePreference.getStringPreference("password", "");
				
				// With no stored user the task returns 0 without a request, and onPostExecute
				// shows the not-liked state.
				if(iUserID<=0){
					iState = 0;
				}else{
					// type=1 adds the favourite and type=2 removes it; the reply is not read, and
					// iIsLike flips only once the request returns without throwing, since an
					// exception skips the assignment.
					if(iIsLike == 0){	//原来没有收藏
						CUtility.sendGetRequestAndGet("http://www.photoapp.example/mob/image.aspx?type=1&UserID="+iUserID+"&ImageID="+sImageID+"&Password="+URLEncoder.encode(sPassword, "UTF-8"));
						iIsLike = 1;
					}else{
						CUtility.sendGetRequestAndGet("http://www.photoapp.example/mob/image.aspx?type=2&UserID="+iUserID+"&ImageID="+sImageID+"&Password="+URLEncoder.encode(sPassword, "UTF-8"));
						iIsLike = 0;
					}
					// The result mirrors the new flag: 1 after adding, 0 after removing, while any
					// exception also yields 0.
					iState = iIsLike;
				}
				
			}catch(Exception e){
				iState = 0;
			}
			
			return iState;
		}
		
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			//关闭等待框
			closeProgress();
		
			// 0 covers both a removal and any failure, so both show the removal message and call
			// setNotLike in the page; other values change nothing.
			if(result == 0){
				Toast.makeText(TopicPhotoDetails.this, "取消收藏", Toast.LENGTH_LONG).show();
				myWebView.loadUrl("javascript:setNotLike();");
			}else if(result == 1){
				Toast.makeText(TopicPhotoDetails.this, "收藏成功", Toast.LENGTH_LONG).show();
				myWebView.loadUrl("javascript:setLike();");
			}
			
			super.onPostExecute(result);
		}

	}
	
	//查询当前照片是否已经收藏过
	class checkIsLikeTask extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int iState = 0;
			try{
				//获取保存的ID
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				
				if(iUserID<=0){
					iState = 0;
				}else{
					//进行远程提交
					String ssState = CUtility.sendGetRequestAndGet("http://www.photoapp.example/mob/image.aspx?type=3&UserID="+iUserID+"&imageid="+sImageID);
					// The reply is trimmed and parsed as an integer; text parseInt cannot read
					// makes it throw, and the catch turns that into 0.
					iState = Integer.parseInt(ssState.trim());
				}
				
			}catch(Exception e){
				iState = 0;
			}
			
			return iState;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after the check, so taskLike acts on the server's answer only
			// when the user taps after this point.
			iIsLike = result;
			super.onPostExecute(result);
		}

	}
}
