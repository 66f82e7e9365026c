/*
 * Shows another user's profile page from a bundled HTML asset in a WebView and connects that
 * page's script calls to native screens. onCreate reads the login state, the stored user id and
 * password, and the profile owner's id plus board, theme and comment ids from the launching
 * intent. After each asset page finishes loading, these values go to the page's init function. The
 * "BGM" bridge opens other activities and starts GuanZhuTask (toggle follow) or JinYanTask (block
 * replies). Both tasks make network requests off the UI thread and report back by toast or by
 * rewriting the follow button in the page.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.qingdan.QingDanContent;
import com.valnelor.qingdan.QingDanContentOtherUser;
import com.valnelor.riji.RijiListView;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

/**
 * 用户个人中心
 */
public class OtherUserCenter extends BaseActivity {
	/**
	 * Shared by the page callbacks, the bridge methods and the tasks; every later script call goes
	 * through it.
	 */
	WebView myWebView;
	/**
	 * Also used as the base for link handling and as the target of reloadUrl.
	 */
	String sUrl = "";
	/**
	 * Stays empty when logged out; it is handed to the page's init call.
	 */
	String _pwd = "";
	/**
	 * Id of the user whose profile is shown, from the intent's "UserID" extra, or 0 when absent;
	 * it is the follow, block, photo and diary target.
	 */
	int iGuanZhuUserID = 0;
	/**
	 * 0 means not logged in; gotoQingDanContent may overwrite it later.
	 */
	int iMyUserID = 0;
    /**
     * These three ids are only forwarded to the report screen in JuBao, and are 0 when the
     * launcher did not supply them.
     */
    int bankuaiId;
    int themeId;
    int commentId;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview_nohead);
		
		//获取我的用户ID
		int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
		if(iLoginState == 0){
			iMyUserID = 0;
		}else{
			iMyUserID = OperatePreference.getIntPreference("userid", 0);
			_pwd = OperatePreference.getStringPreference("password","");
		}
        Intent intent = getIntent();
        bankuaiId= intent.getIntExtra("bankuaiId", 0);
        themeId= intent.getIntExtra("themeId", 0);
        commentId= intent.getIntExtra("commentId", 0);
		iGuanZhuUserID = intent.getIntExtra("UserID", 0);
		
		myWebView = (WebView)findViewById(R.id.myWebView);
		this.setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		//加载静态HTML
		sUrl = "file:///android_asset/App/UserCenter/UserCenter.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating itself, so every clicked link
				// is handled by openLink, with the profile page as base.
				openLink(myWebView, sUrl, url);
				return true;
			}
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Pages outside the bundled assets, such as an http URL, get no init call.
				if (url == null || !url.startsWith("file:///android_asset/")) {
					return;
				}
				// JSONObject.quote wraps the password in double quotes and escapes quotes and
				// backslashes, so it reaches init as one string literal and cannot break the
				// javascript: statement.
				myWebView.loadUrl("javascript:init(" + iGuanZhuUserID + "," + iMyUserID + "," + org.json.JSONObject.quote(_pwd) + ");getUserInfo();getNextPage();");
			}
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load is replaced by the bundled error page.
                view.loadUrl("file:///android_asset/404.html");
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
		});
	}

	@Override
	public void goBack() {
		// The back button in the page and the hardware back key both close the screen instead of
		// stepping back through WebView history.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {   
        	finish();
            return true;  
          }
        return super.onKeyDown(keyCode, event);  
    } 
	
	/**
	 * js回调接口
	 */
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@Override
		@JavascriptInterface
		public void goBack(){
			finish();
		}
		@JavascriptInterface
		public void reloadUrl() {
			// Bridge methods are called on a WebView background thread, and WebView methods must
			// run on the UI thread, so the reload is posted there.
			OtherUserCenter.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void goToContent(int iTopicID) {
			Intent intent = new Intent(OtherUserCenter.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoTopic(int topicid, int orderindex) {
			Intent intent = new Intent(OtherUserCenter.this, TopicContent.class);
			intent.putExtra("TopicID",topicid);
			intent.putExtra("OrderIndex", orderindex);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username) {
			// Opens a new instance of this screen for another user, stacked on top of the current
			// one.
			Intent intent = new Intent(OtherUserCenter.this, OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid) {
			Intent intent = new Intent(OtherUserCenter.this, OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoShaiDan(int goodsid) {
			Intent intent = new Intent(OtherUserCenter.this, ShaiDanDetail.class);
			intent.putExtra("GoodsID", goodsid);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void addGuanZhu(){
			//检测是否已经登录
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			//没有登录,则跳转到登录页
			if(iLoginState == 0){
				Intent intent = new Intent(OtherUserCenter.this, Login.class);
				startActivity(intent);
			}
			else if(iLoginState == 1){
				GuanZhuTask task = new GuanZhuTask();
				task.execute(0);
			}
		}
		
		@JavascriptInterface
		public void JuBao(int userid,String username) {
			// Passes on the board, theme and comment context this screen was started with, so the
			// report can refer to it.
			Intent intent = new Intent(OtherUserCenter.this, JuBao.class);
            intent.putExtra("UserID", userid);
            intent.putExtra("UserName", username);
            intent.putExtra("bankuaiId",bankuaiId);
            intent.putExtra("themeId",themeId);
            intent.putExtra("commentId",commentId);
            startActivity(intent);
		}

		
		@JavascriptInterface
		public void PhotoListUser() {
			Intent intent = new Intent(OtherUserCenter.this, TopicPhotoUser.class);
            intent.putExtra("UserID", iGuanZhuUserID);
			startActivity(intent);
		}
 
        @JavascriptInterface
        public void gotoRiJi(int canread) {
        	// A canread of 0 from the page shows a message instead of opening the diary list.
        	if(canread==0){
        		sendMsg("您没有权限查看她的成长记录");
        	}else{
        		Intent intent = new Intent(OtherUserCenter.this, RijiListView.class);
        		intent.putExtra("UserId",iGuanZhuUserID);
        		startActivity(intent);
        	}
        	
        }
        
        @JavascriptInterface
		public void JinYan() {
    		// A dialog must be built on the UI thread, so it is posted from the bridge thread; the
    		// task starts only on confirm.
    		OtherUserCenter.this.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				new AlertDialog.Builder(OtherUserCenter.this)
    				.setTitle("提示").setMessage("确定24小时内禁止此人回复我吗？")
    				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								JinYanTask task = new JinYanTask();
    								task.execute(0);
    							}
    				})
    				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    							}
    				})
    				.show();
    			}
    		});
    	}
        
		@JavascriptInterface
	    public void gotoQingDanContent(int bookid, String bookname, int authoruserid){
			// The login state is read again because the user may have logged in after onCreate. A
			// state other than 0 or 1 leaves the earlier value in place.
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			if(iLoginState == 0){
				iMyUserID = 0;
			}else if(iLoginState == 1){
				iMyUserID = OperatePreference.getIntPreference("userid", 0);
			}

			// When logged out, iMyUserID is 0, so only an authoruserid of 0 opens the owner
			// screen. That screen is started with request code 2.
			if (iMyUserID == authoruserid) {
				Intent intent = new Intent(OtherUserCenter.this, QingDanContent.class);
				intent.putExtra("BookId", bookid);
				intent.putExtra("BookName", bookname);
				startActivityForResult(intent, 2);
			}else{
				Intent intent = new Intent(OtherUserCenter.this, QingDanContentOtherUser.class);
				intent.putExtra("BookId", bookid);
				intent.putExtra("BookName", bookname);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Returns -1 without a stored user id, -2 on any exception, or else the follow state the
	 * server reports after toggling.
	 */
	class GuanZhuTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer iReturn = 0;
			try{
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				String sPassword = OperatePreference.getStringPreference("password", "");
				if(iUserID <= 0){
					iReturn = -1;
					return iReturn;
				}
				//先判断用户是否已经在关注列表中
				String ssState = CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/usercenter.aspx?type=4&UserID=" + iUserID + "&GuanZhuUserID=" + iGuanZhuUserID);
				
				Log.e("StateID", ssState);
				// "0" means not following, so type 2 adds the follow. Any other reply, including
				// an error text, sends type 3 to remove it.
				if(ssState.equals("0")){
					//处理添加关注事件
					CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/usercenter.aspx?type=2&UserID=" + iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8") + "&GuanZhuUserID=" + iGuanZhuUserID);
		         }else{
		        	 //处理删除关注事件
		        	 CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/usercenter.aspx?type=3&UserID=" + iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8") + "&GuanZhuUserID=" + iGuanZhuUserID);
		         }
				
				//再次获取最新状态
				String result = CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/usercenter.aspx?type=4&UserID=" + iUserID + "&GuanZhuUserID=" + iGuanZhuUserID);
				
				// trim removes surrounding whitespace before parsing; a null or non-numeric reply
				// throws and becomes -2.
				iReturn = Integer.parseInt(result.trim());
			}catch(Exception e){
				iReturn = -2;
			}
			return iReturn;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeProgress();
			// Results other than -1, -2, 0 and 1 only close the progress indicator.
			if(result == -1){
				Toast.makeText(OtherUserCenter.this, "请先登录", Toast.LENGTH_LONG).show();
			}
			else if(result == -2){
				Toast.makeText(OtherUserCenter.this, "出错啦，请重新登录后再试试", Toast.LENGTH_LONG).show();
			}else if(result == 1){
				// Rewrites the follow button in place using the page's jQuery instead of reloading
				// the profile.
				myWebView.loadUrl("javascript:$('#btnAddGuanZhu').html('已关注')");
			}else if(result == 0){
				myWebView.loadUrl("javascript:$('#btnAddGuanZhu').html('加关注')");
			}
		}
	}
    /**
     * Asks the server (type 24) to block the profile owner from replying. Returns -1 without a
     * stored user id, -2 on any exception, or else the parsed reply.
     */
    class JinYanTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
	
		
		@Override
		protected Integer doInBackground(Integer... params) {

				Integer iReturn = 0;
				try {
					int iUserID = OperatePreference.getIntPreference("userid",0);

					if(iUserID <= 0){
						iReturn = -1;
						return iReturn;
					}
	
					String ssState = CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/usercenter.aspx?type=24&UserID=" + iUserID + "&blackUserId=" + iGuanZhuUserID );
					// The reply is parsed without trimming, so a reply with surrounding whitespace
					// throws and becomes -2.
					iReturn = Integer.parseInt(ssState);
				} catch (Exception e) {
					iReturn = -2;
				}
	
				return iReturn;
			}
	
			@Override
			protected void onPostExecute(Integer result) {
    			super.onPostExecute(result);
				closeProgress();
				// -2 and any unlisted value only close the progress indicator.
				if (result == -1) {
					Toast.makeText(OtherUserCenter.this, "请先登录", Toast.LENGTH_SHORT)
							.show();
				} else if (result == 0) {
					Toast.makeText(OtherUserCenter.this, "发生未知错误", Toast.LENGTH_SHORT)
							.show();
				} else if (result == 1) {
					Toast.makeText(OtherUserCenter.this, "操作成功", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

}
