/*
 * Shows one topic as a bundled HTML page in a WebView and links that page's JavaScript to native
 * screens and server calls. onCreate reads the topic id and the source flags from the intent, and
 * the user id and password from preferences, then loads the asset page. When an asset page
 * finishes loading, it passes those values to mOutput.init. The page calls back through the
 * JSInterface object registered as "BGM". Those calls open other activities, show confirm dialogs,
 * or start the delete and JinYanTask tasks. Each task reads an id field that the dialog code sets
 * just before execute, and reports back to the page through a javascript: URL or a toast.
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

import com.callera.yunfuyunqibibei.R;
import com.valnelor.topic.QuanZiContent;
import com.valnelor.topic.TopicAddCommentNew;
import com.brivanex.CPublic.ActionSheet;
import com.brivanex.CPublic.App;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

public class TopicContent extends BaseActivity {
	
	WebView myWebView; 
	/**
	 * _DeleteCommentId is written by the delete handlers before taskDeleteComment runs, and read
	 * again in its onPostExecute so the page is told which comment went; _iOrderIndex is only
	 * forwarded to mOutput.init.
	 */
	int iTopicID = 0,iUserID = 0,_DeleteCommentId = 0,_iOrderIndex = 0;
	ActionSheet menuView;
	String sUrl = "";
	
	/**
	 * sGotoUrl keeps the URL from NeedGoToUrl so the dialog's positive-button listener can still
	 * read it after the Runnable has returned.
	 */
	String sPwd,sGotoUrl;
	/**
	 * _iJinYanUserId carries the chosen user id into JinYanTask; the two "From" flags are 0 or 1
	 * and become the JS literals true or false in onPageFinished.
	 */
	int _iJinYanUserId = 0,_iIsFromMessage = 0,_iIsFromQuanZiContent = 0;
	
	int iIsCollected;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_content);
		app = new App(this);
		
		//取得TopicID
		Intent intent = this.getIntent();
		// A missing TopicID extra yields 0, which is then sent to the page and the server as is.
		iTopicID = intent.getIntExtra("TopicID", 0);
		_iOrderIndex = intent.getIntExtra("OrderIndex", 0);
		
		iUserID = OperatePreference.getIntPreference("userid", 0);
		sPwd = OperatePreference.getStringPreference("password", "");
		_iIsFromMessage  = intent.getIntExtra("IsFromMessage", 0);
		_iIsFromQuanZiContent = intent.getIntExtra("IsFromQuanZiContent", 0);
		
		// Reset to 0 on each open; onActivityResult sets it to 1 only when a comment was added
		// during this visit, so a later reader of the preference sees that outcome.
		OperatePreference.EditIntPreference(Config.P_TOPIC_ISADD_COMMENT_SUCCESS, 0);
		
		setGoBackButton();

        myWebView = (WebView) findViewById(R.id.myWebView_topiccontent);
        sUrl = "file:///android_asset/App/topic/TopicContent.html";
        setWebViewSetting(myWebView);
        // The bridge is registered under "BGM" before loadUrl, so the asset page can call it once
        // it runs.
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(
				new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Asset URLs stay in this WebView; any other URL is stored in the
						// "htmlurl1" preference and opened in PageBrowserNew with ShowAD 1.
						// Returning true tells the WebView not to load it here as well.
						if (url != null && url.startsWith("file:///android_asset/")) {
							myWebView.loadUrl(url);
						} else {
							OperatePreference.EditStringPreference("htmlurl1", url);
							Intent intent = new Intent(TopicContent.this, PageBrowserNew.class);
							intent.putExtra("ShowAD", 1);
							startActivity(intent);
						}
						return true;
					}
	
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// Only asset pages get the init call; the 404 page is also an asset, so it
						// passes this check too.
						if (url == null || !url.startsWith("file:///android_asset/")) {
							return;
						}
						
						String sIsFromMessage = "false",sIsFromQuanZiContent = "false";
						if( _iIsFromMessage == 1){
							sIsFromMessage = "true";
						}
						if( _iIsFromQuanZiContent == 1){
							sIsFromQuanZiContent = "true";
						}
						
						// escape the password for use inside a single-quoted JS string
						String sPwdJs = sPwd == null ? null : sPwd.replace("\\", "\\\\").replace("'", "\\'");
						// Example: topic 12, user 7, password p, order 0, opened from a message
						// gives javascript:mOutput.init(12,7,'p',0,true,false). A null password is
						// formatted by %s as the text null inside the quotes.
						String sJString = String.format("javascript:mOutput.init(%d,%d,'%s',%d,%s,%s)",iTopicID,iUserID,sPwdJs,_iOrderIndex,sIsFromMessage,sIsFromQuanZiContent);
						myWebView.loadUrl(sJString);
						// Same string as the real call but with the password replaced by *** so it
						// never reaches the log.
						Log.e("js",String.format("javascript:mOutput.init(%d,%d,'%s',%d,%s,%s)",iTopicID,iUserID,"***",_iOrderIndex,sIsFromMessage,sIsFromQuanZiContent));
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// The failing page is replaced by the bundled 404 asset before the default
						// handling runs.
						view.loadUrl("file:///android_asset/404.html");
						
						super.onReceivedError(view, errorCode, description, failingUrl);
					}
				});
        
	}
	
	//显示进度条
	public void showprogress()
	{
		showProgress("正在加载...");
	}

	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 1 is the one gotoAddReply uses; only result code 1 is taken as a posted
		// comment, which makes the page refresh its comments and sets the success preference.
		if( resultCode == 1 && requestCode ==1)
		{
			myWebView.loadUrl("javascript:mOutput.commentSuccess();");
			OperatePreference.EditIntPreference(Config.P_TOPIC_ISADD_COMMENT_SUCCESS, 1);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		// Back closes the activity at once instead of stepping back through WebView history.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * Methods here are called from JavaScript, which on Android runs them off the UI thread. Those
	 * that touch views, dialogs or the WebView post their work through runOnUiThread; those that
	 * only start an activity call it directly.
	 */
	public class JSInterface extends JSInterfaceBase
	{

		public JSInterface(Activity mActivity) {
			super(mActivity);
		}
		
		@JavascriptInterface
		public void NeedGoToUrl(final String url){
			TopicContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			
					sGotoUrl = url;
			
					// Links with the app's own host prefix open in PageBrowserNew with ShowAD 0
					// and no prompt; any other link first shows a dialog warning about external
					// links, and only the positive button opens it, with ShowAD 1.
					if( sGotoUrl.startsWith("http://www.app-host.example")){
						OperatePreference.EditStringPreference("htmlurl1", sGotoUrl);
						Intent intent = new Intent(mActivity,PageBrowserNew.class);
						intent.putExtra("ShowAD", 0);
						mActivity.startActivity(intent);
					}else{
						new AlertDialog.Builder(TopicContent.this).setTitle("提示")
						.setMessage("您将前往外部链接，外部链接可能有安全隐患，是否继续访问？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								OperatePreference.EditStringPreference("htmlurl1", sGotoUrl);
								Intent intent = new Intent(mActivity,PageBrowserNew.class);
								intent.putExtra("ShowAD", 1);
								mActivity.startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
						
							}
						}).show();
					}
				}
			});
		}
		
		@JavascriptInterface
		public void jumptoTopicContent(int iTopicID)
		{
			// Opens another instance of this activity for a different topic; no OrderIndex is
			// passed, so the new instance uses 0.
			Intent intent = new Intent(TopicContent.this,TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}
		
		@JavascriptInterface
    	public void reloadUrl(){
    		TopicContent.this.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				myWebView.loadUrl(sUrl);
    			}
    		});
    	}
		
		/**
		 * 需要传入回复人的userid，username , 如果commentId>0 表示是查看某条评论的内容
		 * @param userid
		 * @param username
		 * @param commentId
		 */
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid,String username,int commentId)
		{
			Intent intent = new Intent(TopicContent.this,OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			
			//0回复主贴，1回复评论
			if(commentId == 0){
				intent.putExtra("bankuaiId", 3);
				intent.putExtra("themeId", iTopicID);
				//commentId=iTopicID
				intent.putExtra("commentId", iTopicID);
			}else{
				intent.putExtra("bankuaiId", 4);
				intent.putExtra("themeId", iTopicID);
				intent.putExtra("commentId", commentId);
			}
			
			startActivity(intent);
		}
		
		@JavascriptInterface 
		public void gotoOtherUserCenter(int userid)
		{
			Intent intent = new Intent(TopicContent.this,OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoShaiDan(int goodsid){
			Intent intent = new Intent(TopicContent.this,ShaiDanDetail.class);
			intent.putExtra("GoodsID", goodsid);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoAllReply(int commentid){
			Intent intent  = new Intent(TopicContent.this,TopicCommentAllReply.class);
			intent.putExtra("CommentID", commentid);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoAddReply(int commentid,String replyname,int no)
		{
			// Login state 0 opens the login screen; 1 opens the comment editor for a result with
			// request code 1, read in onActivityResult; any other value does nothing.
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			if( iLoginState == 0)
			{
				Intent intent = new Intent(TopicContent.this,Login.class);
				startActivity(intent);
			}
			else if(iLoginState == 1)
			{
				Intent intent = new Intent(TopicContent.this,TopicAddCommentNew.class);
				intent.putExtra("TopicID", iTopicID);
				intent.putExtra("CommentID", commentid);
				intent.putExtra("replyname", replyname);
				intent.putExtra("no", no);
				startActivityForResult(intent, 1);
			}
		}
		
		@JavascriptInterface
		public void gotoContent(int isshoulu){
			Intent intent = new Intent(TopicContent.this,TopicJingPinDetails.class);
			// The integer is sent as a String extra, matching TopicJingPin.gotoDetails, which also
			// passes ContentID as a string.
			intent.putExtra("ContentID", String.valueOf(isshoulu));
			intent.putExtra("IsShowMore", 1);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void deleteComment(final int commentid)
		{
			TopicContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The id is stored before the dialog opens because the task has no parameter
					// for it; it reads the field in the background and again on completion.
					_DeleteCommentId = commentid;
					new AlertDialog.Builder(TopicContent.this).setTitle("提示")
					.setMessage("确定删除此评论吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					
							taskDeleteComment task = new taskDeleteComment();
							task.execute(0);
					
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					
						}
					}).show();
				}
			});
		}
		
		@JavascriptInterface
		public void showProgress(){
			showprogress();
		}
		
		@JavascriptInterface
		public void hideProgress(){
			closeProgress();
		}

		@Override
		@JavascriptInterface
		public void goBack(){
			finish();
		}
		
		@JavascriptInterface
		public void JuBao(int commentid,int userid,String username){
			//commentid==0表示楼主
			//commentid>0表示回复
			Intent intent = new Intent(TopicContent.this,JuBao.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			//0回复主贴，1回复评论
			if(commentid == 0){
				intent.putExtra("bankuaiId", 3);
				intent.putExtra("themeId", iTopicID);
				//commentId=TopicID
				intent.putExtra("commentId", iTopicID);
			}else{
				intent.putExtra("bankuaiId", 4);
				intent.putExtra("themeId", iTopicID);
				//commentId=commentid
				intent.putExtra("commentId", commentid);
			}
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void JinYan(final int userid){
			TopicContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The task only starts from the success callback, so dismissing the alert
					// leaves _iJinYanUserId and the server untouched.
					app.alertMsg("提示", "24小时内禁止该用户回复我的帖子？", new App.IAlertCallback() {
				
						@Override
						public void success() {
							_iJinYanUserId = userid;
							JinYanTask taskjinyan = new JinYanTask();
							taskjinyan.execute(0);
					
						}
					}, true);
			
				}
			});
		}
		
		@JavascriptInterface
		public void DeleteComment(final int commentid){
			// Same behaviour as deleteComment above; both spellings are callable from the page.
			TopicContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_DeleteCommentId = commentid;
					new AlertDialog.Builder(TopicContent.this).setTitle("提示")
					.setMessage("确定删除此评论吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					
							taskDeleteComment task = new taskDeleteComment();
							task.execute(0);
					
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
					
						}
					}).show();
				}
			});
		}
		
		@JavascriptInterface
		public void DuiHua(int commentid)
		{
			Intent intent  = new Intent(TopicContent.this,TopicCommentAllReply.class);
			intent.putExtra("CommentID", commentid);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}
		
		
		@JavascriptInterface
		public void showMoreMenu(final int commnetid,final int userid,final String username,final int isshowdelete,final int isduihua){
			TopicContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The theme is applied before the ActionSheet is built so the sheet is created
					// with that style.
					setTheme(R.style.ActionSheetStyleIOS7);
					menuView = new ActionSheet(TopicContent.this);
					menuView.setCancelButtonTitle("取消");
			
					// The array always has four slots; the delete and conversation entries stay
					// empty strings unless their flags are 1. Clicks are matched by item text
					// below, so position does not decide the action.
					String[] items = {"举报","黑名单","","" };
					if(isshowdelete == 1){
						items[2] = "删除";
					}
					if(isduihua == 1){
						items[3] = "查看两人对话";
					}
			
					menuView.addItems(items);
					menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
				
						@Override
						public void onItemClick(int itemPosition) {
							// 得到当前被点击item的文本
				            String clickItem = menuView.items.get(itemPosition);
				            // Each branch repeats the matching single-purpose bridge method
				            // (JuBao, JinYan, DeleteComment, DuiHua) with the ids captured from
				            // showMoreMenu.
				            if(clickItem.equals("举报")){
				            	Intent intent = new Intent(TopicContent.this,JuBao.class);
				    			intent.putExtra("UserID", userid);
				    			intent.putExtra("UserName", username);
				    			if(commnetid == 0){
				    				intent.putExtra("bankuaiId", 3);
				    				intent.putExtra("themeId", iTopicID);
				    				intent.putExtra("commentId", iTopicID);
				    			}else{
				    				intent.putExtra("bankuaiId", 4);
				    				intent.putExtra("themeId", iTopicID);
				    				intent.putExtra("commentId", commnetid);
				    			}
		    			
				    			startActivity(intent);
		    			
				            } else if (clickItem.equals("黑名单")) {
				            	app.alertMsg("提示", "24小时内禁止该用户回复我的帖子？", new App.IAlertCallback() {
							
									@Override
									public void success() {
										_iJinYanUserId = userid;
										JinYanTask taskjinyan = new JinYanTask();
										taskjinyan.execute(0);
								
									}
								}, true);
				            }else if (clickItem.equals("删除")) {
				            	_DeleteCommentId = commnetid;
								new AlertDialog.Builder(TopicContent.this).setTitle("提示")
								.setMessage("确定删除此评论吗？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
								
										taskDeleteComment task = new taskDeleteComment();
										task.execute(0);
								
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
								
									}
								}).show();
							}else if (clickItem.equals("查看两人对话")) {
								Intent intent  = new Intent(TopicContent.this,TopicCommentAllReply.class);
								intent.putExtra("CommentID", commnetid);
								intent.putExtra("TopicID", iTopicID);
								startActivity(intent);
							}
						}
					});
			
					menuView.setCancelableOnTouchMenuOutside(true);
					menuView.showMenu();
			
				}
			});
		}
		
		@JavascriptInterface
		public void goBackWhenRmeoveFromQuanZi(){
			Intent mIntent = new Intent();
			// Result code 1 with RemoveTopicId lets the caller drop this topic from its list after
			// the activity closes.
			mIntent.putExtra("RemoveTopicId", iTopicID);
			setResult(1, mIntent);
			finish();
		}

		@JavascriptInterface
		public void gotoQuanZiContent(int themeid,String themename){
			Intent intent = new Intent(TopicContent.this,QuanZiContent.class);
			intent.putExtra("themeid", themeid);
			intent.putExtra("themename", themename);
			
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoBrowserLink(String url){
			OperatePreference.EditStringPreference("htmlurl1",url);
			Intent intent = new Intent(TopicContent.this,PageBrowserNew.class);
			intent.putExtra("ShowAD", 1);
			intent.putExtra("ShowChaPing", 2);
			startActivity(intent);
		}
	}
	
	//删除评论
	class taskDeleteComment extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected void onPostExecute(Integer result) {
			
			// The server replies 1 on success; any other reply, a missing login or an exception
			// gives 0 and the failure message. The progress dialog is closed in both cases.
			if( result == 1)
			{
				myWebView.loadUrl("javascript:mOutput.deleteSuccess(" + _DeleteCommentId + ")");
			}
			else
			{
				sendMsg("删除失败");
			}
			closeProgress();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("正在删除...");
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result;
			try
			{
				// The user id is read again from preferences instead of using the field; 0 or less
				// skips the request and counts as failure.
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				if( iUserID  > 0)
				{
					String ssState = CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/topic.aspx?type=1012&UserID=" + iUserID + "&TopicID=" + iTopicID + "&commentId=" + _DeleteCommentId);
					// The reply is trimmed before parsing; text that is not a number throws and
					// becomes 0 through the catch.
					result = Integer.parseInt(ssState.trim());
				}
				else
				{
					result = 0;
				}
			}
			catch(Exception ex)
			{
				result = 0;
			}
			return result;
		}
	}
	
	//禁言
	class JinYanTask extends AsyncTask<Integer, Integer, Integer>
	{

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result;
			try
			{
				int iUserID = OperatePreference.getIntPreference("userid", 0);
				if( iUserID > 0)
				{
					String ssState = CUtility.sendGetRequestAndGet("http://www.app-host.example/mob/usercenter.aspx?type=24&UserID=" + iUserID + "&blackUserId="  + _iJinYanUserId);
					// Results: -1 means no saved user and -2 any exception. Otherwise it is
					// whatever number the server sends, untrimmed, so surrounding whitespace
					// causes a -2.
					result = Integer.parseInt(ssState);
				}
				else
				{
					result = -1;
				}
			}
			catch(Exception ex)
			{
				result = -2;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			closeProgress();
			
			// Only -1, 0 and 1 produce a toast; -2 and any other server value close the progress
			// dialog silently.
			if( result == -1)
			{
				app.toastMsg("请先登录");
			}
			else if(result == 0)
			{
				app.toastMsg("发生未知错误");
			}
			else if(result == 1)
			{
				app.toastMsg("禁言成功");
			}
		}

	}
	
}
