/*
 * Hosts a local HTML list page in a WebView and lets that page drive native screens through a
 * JavaScript bridge registered as "BGM". The page asks the bridge to add, open, edit or delete a
 * list. Add, edit and own-list screens are started for a result, and onActivityResult pushes
 * JavaScript back into the page to refresh the affected entry. iUserID, read from stored
 * preferences, is shared by the page's init call, the bridge and the delete task. Deletion runs in
 * order: deleteBook stores the book id, the confirm dialog starts deleteBookListTask, and on
 * success the task removes the entry from the page.
 */
package com.valnelor.qingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class QingDanList extends BaseActivity {

	WebView  myWebView;
	String sUrl = "";
	
	/**
	 * Zero while logged out. The bridge methods re-read it from preferences before use, and
	 * deleteBookListTask sends it to the server.
	 */
	int iUserID;
	/**
	 * Book chosen by the last edit or delete call. deleteBookListTask reads it both when sending
	 * the request and when removing the entry afterwards.
	 */
	int _iBookId;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		
		int iLoginState =  OperatePreference.getIntPreference("loginstate", 0);
		// A stored state of 0 means logged out and 1 logged in; any other value leaves iUserID at
		// its default of 0.
		if(iLoginState == 0){
			iUserID = 0;
		}else if (iLoginState == 1){
			iUserID = OperatePreference.getIntPreference("userid", 0);
		}
		
		setBarTitle("清单");
		setGoBackButton();
		
		
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		// Registered before the page loads so the page's script can reach these methods as the BGM
		// object.
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		
		sUrl = "file:///android_asset/App/QingDan/List.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handed to openLink, and returning true keeps the WebView
                // from loading the URL itself.
                openLink(myWebView, sUrl, url);
                return true;
            }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page's init receives the user id once loading ends, e.g. init(0,25,1) for
				// user 25. It runs again after every finished load.
				myWebView.loadUrl("javascript:init(0,"+iUserID+",1);");
			}
		});
	}

	@Override
	public void goBack() {
		finish();
	}
	
	
	/**
	 * 通过startActivityForResult启动的Activity结束后执行回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 marks a change. Request 1 (edit) and request 2 (own-list content) both
		// refresh the returned BookId when it is positive. Request 3 follows adding a list and
		// clicks the page button whose data-type is 2.
		if (resultCode==1) {
			if(requestCode==1){
				int iBookId = data.getIntExtra("BookId", 0);
				if(iBookId > 0){
					myWebView.loadUrl("javascript:updateBookInfo("+iBookId+");");
				}
			}else if(requestCode==2){
				int iBookId = data.getIntExtra("BookId", 0);
				if(iBookId > 0){
					myWebView.loadUrl("javascript:updateBookInfo("+iBookId+")");
				}
			}else if(requestCode==3){
				myWebView.loadUrl("javascript:$('.btnType[data-type=\"2\"]').click();");
			}
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back always closes this screen instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

		} else {
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		
		public JSInterface(Activity a) {
			super(a);
		}
		
		/**
		 * 添加自己的清单
		 */
		@JavascriptInterface
		public void gotoAddNew(){
			int iLoginState =  OperatePreference.getIntPreference("loginstate", 0);
			if(iLoginState == 0){
				iUserID = 0;
				sendMsg("请先登录");
			}else if (iLoginState == 1){
				iUserID = OperatePreference.getIntPreference("userid", 0);
				
				Intent intent = new Intent(QingDanList.this,QingDanAdd.class);
		        startActivityForResult(intent, 3);
			}
		}
		
		@JavascriptInterface
		public void gotoQingDanContent(int bookid,String bookname,int authoruserid){
			
			int iLoginState =  OperatePreference.getIntPreference("loginstate", 0);
			if(iLoginState == 0){
				iUserID = 0;
			}else if (iLoginState == 1){
				iUserID = OperatePreference.getIntPreference("userid", 0);
			}
			
			// Matching ids open the editable content screen for a result (request 2). Other
			// authors' lists open a separate screen with no result.
			if(iUserID == authoruserid){
				Intent intent = new Intent(QingDanList.this,QingDanContent.class);
		        intent.putExtra("BookId", bookid);
		        intent.putExtra("BookName", bookname);
		        startActivityForResult(intent, 2);
			}else{
				Intent intent = new Intent(QingDanList.this,QingDanContentOtherUser.class);
		        intent.putExtra("BookId", bookid);
		        intent.putExtra("BookName", bookname);
		        startActivity(intent);
			}
		}
		
		/**
		 * 编辑清单
		 */
		@JavascriptInterface
		public void gotoEditBook(int bookid){
			_iBookId = bookid;
			Intent intent = new Intent(QingDanList.this,QingDanAdd.class);
	        intent.putExtra("BookId", _iBookId);
	        startActivityForResult(intent, 1);
		}
		
		/**
		 * 删除清单
		 */
		@JavascriptInterface
		public void deleteBook(final int bookid){
			// Bridge calls arrive off the UI thread, so the dialog is built on it.
			QingDanList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_iBookId = bookid;
					int iLoginState =  OperatePreference.getIntPreference("loginstate", 0);
					if(iLoginState == 0){
						iUserID = 0;
						sendMsg("请先登录");
					}else if (iLoginState == 1){
						iUserID = OperatePreference.getIntPreference("userid", 0);
				
						new AlertDialog.Builder(QingDanList.this)
								.setTitle("提示")
								.setMessage("确定删除该清单吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// A new task is created for each confirmation, since
												// an AsyncTask instance can execute only once.
												deleteBookListTask task = new deleteBookListTask();
												task.execute(0);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();
					}
				}
			});
		}
	}
	
	
	
	class deleteBookListTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Stays 0 when no user is logged in or when the request or parse fails, and
			// onPostExecute reports that as a failed deletion.
			int iReturn = 0;
			try {
				String sPassword = OperatePreference.getStringPreference("password", "");
				
				// 仅在用户已登录时请求删除
				if (iUserID > 0) {
					
					// The reply is parsed as an integer: 1 means deleted, -1 a login problem and 0
					// failure.
					String ssState = CUtility.sendGetRequestAndGet("http://www.app-server.example/mob/QingDan.aspx?type=112"
							+ "&UserID=" + iUserID +"&bookid="+_iBookId + "&Password="+ URLEncoder.encode(sPassword, "UTF-8"));
					iReturn = Integer.parseInt(ssState);
				}
			} catch (Exception e) {
			}

			return iReturn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			
			if (result == -1) {
				sendMsg("您的登录信息出错，请退出后重新登录");
			} else if (result == 0) {
				Toast.makeText(QingDanList.this, "删除失败",Toast.LENGTH_LONG).show();
			} else if (result == 1) {
				
				// The entry's element id is "li" plus the book id, so book 42 removes #li42.
				myWebView.loadUrl("javascript:$('#li" + _iBookId + "').remove();");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在删除数据... ");
			super.onPreExecute();
		}
	}
}
