/*
 * Hosts a local HTML form in a WebView for creating a checklist or, when a positive BookId extra
 * is passed in, for editing an existing one. The Save button calls the page's gotoAdd(). The
 * page's values reach Java only through gotoAddNewBook on the "BGM" bridge, which stores them in
 * fields and starts one of two background tasks. Each task sends the values as a GET request and
 * turns the reply into a status code. On code 1 the screen sets result 1 and closes, and the edit
 * path also returns the book name and id.
 */
package com.valnelor.qingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class QingDanAdd extends BaseActivity {

	WebView myWebView;
	String sUrl = "";
	Button btnAdd;
	String _bookName;
	int _classId,_userId, _isPrivate;
	int _iBookId;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhishi);

		// A stored user id of 0 counts as not logged in, and both tasks then return -1 without
		// sending a request.
		_userId = OperatePreference.getIntPreference("userid", 0);
		// A positive value selects edit mode, both for prefilling the page in onPageFinished and
		// for choosing the task in gotoAddNewBook.
		_iBookId = getIntent().getIntExtra("BookId", 0);
		setBarTitle("创建清单");
		setGoBackButton();
		myWebView = (WebView) findViewById(R.id.myWebView);

		// 设置参数
		setWebViewSetting(myWebView);

		// 增加JS调用接口
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		sUrl = "file:///android_asset/App/QingDan/AddBook.html";

		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every navigation is handed to openLink with the form's own URL, and returning
				// true stops the WebView from following the link itself.
				openLink(myWebView, sUrl, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// initEditInfo is called only after the page finishes loading, so the script that
				// defines it has already run.
				if (_iBookId > 0) {
					myWebView
							.loadUrl("javascript:initEditInfo(" + _iBookId + ");");
				}
			}
		});

		btnAdd = (Button) findViewById(R.id.btnAbout);
		btnAdd.setText("保存");
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myWebView.loadUrl("javascript:gotoAdd();");
			}
		});
		
	}
	
	@Override
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes without calling setResult, so the caller gets no success result,
		// unlike a completed save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity a) {
			super(a);
		}

		/*
		 * 创建清单 BookName,ClassId,IsPrivate
		 */
		@JavascriptInterface
		public void gotoAddNewBook(String bookname, int classid, int isprivate) {
			// The values are kept in fields because the tasks ignore their Integer argument
			// (execute(0)) and read these fields while they run.
			_bookName = bookname;
			_classId = classid;
			_isPrivate = isprivate;
			
			if (_iBookId > 0) {
				EditQingDanTask task = new EditQingDanTask();
				task.execute(0);
			} else {
				AddQingDanTask task = new AddQingDanTask();
				task.execute(0);
			}
		}
	}
	
	class AddQingDanTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (_userId > 0) {
					String sPassword = OperatePreference.getStringPreference(
							"password", "");
					String ssUrlString = "http://api.checklist-app.example/mob/QingDan.aspx?type=101&UserID="
							+ _userId
							+ "&IsPrivate="
							+ _isPrivate
							+ "&Password="
							+ URLEncoder.encode(sPassword, "UTF-8")
							+ "&BookName="
							+ URLEncoder.encode(_bookName, "UTF-8")
							+ "&ClassId="
							+ _classId;
					String sResult = CUtility
							.sendGetRequestAndGet(ssUrlString);
					// A reply that is not a number leaves 0, the same code as a network exception,
					// so "1" means success and "OK" means failure.
					int iResult = 0;
					try {
						iResult = Integer.parseInt(sResult);
					} catch (Exception e2) {
					}
					return iResult;
				} else {
					return -1;
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			// Codes other than -1, 0 and 1 close the progress dialog but show no message and leave
			// the screen open.
			if (result == -1) {
				sendMsg("您的登录信息出错，请退出后重新登录");
			} else if (result == 0) {
				sendMsg("添加失败，请稍后再试");
			} else if (result == 1) {
				Intent intent = new Intent();
	            setResult(1,intent);
	            finish(); 
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
	}
	
	class EditQingDanTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (_userId > 0) {
					String sPassword = OperatePreference.getStringPreference(
							"password", "");
					// type=111 plus BookId tells the server to update the book given by _iBookId,
					// rather than create one as with type=101.
					String ssUrlString = "http://api.checklist-app.example/mob/QingDan.aspx?type=111&UserID="
							+ _userId
							+ "&IsPrivate="
							+ _isPrivate
							+ "&Password="
							+ URLEncoder.encode(sPassword, "UTF-8")
							+ "&BookName="
							+ URLEncoder.encode(_bookName, "UTF-8")
							+ "&ClassId="
							+ _classId
							+ "&BookId=" + _iBookId;
					String sResult = CUtility
							.sendGetRequestAndGet(ssUrlString);
					int iResult = 0;
					try {
						iResult = Integer.parseInt(sResult);
					} catch (Exception e2) {
					}
					return iResult;
				} else {
					return -1;
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			if (result == -1) {
				sendMsg("您的登录信息出错，请退出后重新登录");
			} else if (result == 0) {
				sendMsg("修改失败，请稍后重试");
			} else if (result == 1) {
				Intent intent = new Intent();
				// The edited name and id go back to the caller together with result code 1.
				intent.putExtra("BookName", _bookName);
            	intent.putExtra("BookId", _iBookId);
	            setResult(1,intent);
	            finish(); 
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
