/*
 * Hosts a local HTML login and registration page in a WebView and supports three ways to sign in:
 * email login, email registration, and third-party authorization through ShareSDK for page ids 1,
 * 2 and 3. The page calls the JSInterface bridge exposed as "BGM". The bridge copies its input
 * into the activity's fields and starts an AsyncTask, which sends a GET request to the app server
 * and parses the JSON reply. On success the task saves the account through OperatePreference,
 * clears lock1, lock2 and lock4, sets a push alias, starts setIsLogTask and finishes with result
 * code 1. Third-party authorization reports back through the PlatformActionListener callbacks,
 * which pass the platform user id and name to taskLoginByThirdType; an account the server does not
 * recognise is sent on to LoginByThirdPart.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivityNotLock;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Login extends BaseActivityNotLock implements
		PlatformActionListener {

	WebView myWebView;
	/**
	 * Form input copied in by the bridge before a task starts. The tasks read these fields on
	 * their background thread. They also overwrite sUserName from the server reply, and
	 * third-party login overwrites sEmail and sPassword as well.
	 */
	String sEmail;
	String sPassword;
	String sUserName;
	/**
	 * Set to 1 when the launching intent carries the extra "Register" with value 1; the page then
	 * opens its registration section once it has loaded.
	 */
	int iIsRegister = 0;
	/**
	 * Platform id picked on the page (1, 2 or 3). It is sent to the server as LoginTypeId and
	 * passed on to LoginByThirdPart.
	 */
	int _LoginType = 0;
	/**
	 * _UserName and _UserId come from the platform's stored profile in onComplete. _Result holds
	 * the raw reply of the third-party lookup.
	 */
	String _UserName;
	String _UserId;
	String _Result;
	/**
	 * Server "Msg" text from a failed login or registration, shown by onPostExecute.
	 */
	String _errorMsg;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised here, before gotoLoginByType looks up any platform.
		ShareSDK.initSDK(this);
		setContentView(R.layout.login);
		iIsRegister = getIntent().getIntExtra("Register", 0);
		setBarTitle("登陆/注册");
		setGoBackButton();
		myWebView = (WebView) findViewById(R.id.myWebView_login);
		/********************** 设置webview基本属性 **********************/
		setWebViewSetting(myWebView);
		/********************** 定义JS接口 **********************/
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		/********************** 加载本地页面 **********************/
		myWebView.loadUrl("file:///android_asset/App/Login.html");
		/********************** 加载完毕后执行 **********************/
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation inside the page goes to openLink with the login page as its
				// base; returning true stops the WebView from loading the URL itself.
				openLink(myWebView, "file:///android_asset/App/Login.html", url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The registration view is opened only after the page has finished loading,
				// because the page's showDiv script is not available before then.
				if (iIsRegister == 1) {
					myWebView.loadUrl("javascript:showDiv(1);");
				}
			}

		});

		// When lock4 is 1 the bar's back button is hidden, but the hardware back key still closes
		// the activity.
		if (OperatePreference.getIntPreference("lock4", 0) == 1) {
			Button mBtnBack = (Button) findViewById(R.id.btnBack);
			mBtnBack.setVisibility(View.GONE);
		}

	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without calling setResult, so the caller gets the default
		// cancelled result instead of 1.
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
		public void login(final String Email, final String Password) {
			// Bridge calls are moved onto the UI thread, where the alert dialog is shown and the
			// AsyncTask is started.
			Login.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// An email or password that is empty or only whitespace shows an alert, and no
					// request is sent.
					if (Email.trim().equals("") || Password.trim().equals("")) {
						new AlertDialog.Builder(Login.this).setTitle("提示")
								.setMessage("Email或密码不能为空")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

									}
								}

								).show();
					} else
					{

						sEmail=Email;
						sPassword=Password;
						LoginTask loginTask = new LoginTask();
						loginTask.execute(0);
					}
				}
			});

		}

		@JavascriptInterface
		public void register(final String Email, final String Password, final String UserName,
							 String Password2) {
			Login.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Only the email, password and nickname are checked for blank input before
					// registering.
					if (Email.trim().equals("") || Password.trim().equals("")
							|| UserName.trim().equals("")) {
						new AlertDialog.Builder(Login.this).setTitle("提示")
								.setMessage("Email，密码或昵称不能为空")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

									}
								}

								).show();
					} else
					{
						sEmail=Email;
						sPassword=Password;
						sUserName=UserName;
						RegisterTask registerTask = new RegisterTask();
						registerTask.execute(0);
					}
				}
			});

		}

		@JavascriptInterface
		public void gotoGetPassword() {
			Intent intent = new Intent(Login.this, GetPassword.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoYHXZ() {
			String sLocalHtml= "file:///android_asset/App/YongHuXuZhi.html";
			String sTitle="用户须知";
			// The page URL and its title reach PageBrowser through preferences, not intent extras.
			OperatePreference.EditStringPreference("pagebrowser_url", sLocalHtml);
			OperatePreference.EditStringPreference("pagebrowser_title", sTitle);
			Intent intent = new Intent(Login.this, PageBrowser.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoLoginByType(int id) {
			// The id is kept so taskLoginByThirdType can send it and forward it. The progress
			// opened here is closed by whichever listener callback runs.
			_LoginType=id;
			showProgress("正在发送请求...");
			Platform platform = null;
			switch (id) {
				case 1:
					platform = ShareSDK.getPlatform(Login.this, Wechat.NAME);
					break;
				case 2:
					platform = ShareSDK.getPlatform(Login.this, QQ.NAME);
					break;
				case 3:
					platform = ShareSDK.getPlatform(Login.this, SinaWeibo.NAME);
					break;
				default:
					break;
			}
			platform.SSOSetting(false);
			platform.setPlatformActionListener(Login.this);
			// authorize() returns before the user finishes. The outcome arrives later in this
			// activity's onComplete, onCancel or onError.
			platform.authorize();
		}



	}

	/**
	 * Email login. The result is the server's UserID on success, or -1 when the reply reports
	 * failure or any exception is thrown (encoding, network or JSON).
	 */
	class LoginTask extends AsyncTask<Integer, Integer, Integer> {



		@Override
		protected Integer doInBackground(Integer... params) {
			Integer resultCode = 0;

			try {
				String sLoginUrl = "http://www.appserver.example/mob/newjson/user/handledata.aspx?type=1&Email="
						+ URLEncoder.encode(sEmail, "UTF-8") + "&Password=" + URLEncoder.encode(sPassword, "UTF-8");


				String result = CUtility.sendGetRequestAndGet(sLoginUrl);
				// The reply must be a JSON object with a boolean IsSuccess. A missing key or a
				// value of another type throws, and the catch turns that into -1.
				JSONObject jsonObject=new JSONObject(result);
				Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess");
				if (IsSuccess)
				{ //登陆成功
					JSONObject sInfo = jsonObject.getJSONObject("Info");
					sUserName=sInfo.getString("UserName");
					// For example, {"IsSuccess":true,"Info":{"UserName":"a","UserID":42}} gives a
					// result of 42 and sets sUserName to "a".
					resultCode=sInfo.getInt("UserID");
				}
				else
				{
					_errorMsg=jsonObject.get("Msg").toString();
					resultCode=-1;
				}
			} catch (Exception e) {
				resultCode=-1;
			}


			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			// Only -1 counts as failure here; any other value, including 0, is stored as the user
			// id.
			if (result==-1)
			{
				sendMsg(_errorMsg);
			}
			else
			{
				// The numeric user id becomes the push alias.
				JPushInterface.setAlias(Login.this, String.valueOf(result), null);
				OperatePreference.EditIntPreference("loginstate", 1);
				OperatePreference.EditStringPreference("email", sEmail);
				OperatePreference.EditStringPreference("password", sPassword);
				OperatePreference.EditStringPreference("username", sUserName);
				OperatePreference.EditIntPreference("userid", result);


				OperatePreference.EditIntPreference("userindex_loginsuccess", 1);
				OperatePreference.EditIntPreference("lock2", 0);
				OperatePreference.EditIntPreference("lock1", 0);
				OperatePreference.EditIntPreference("lock4", 0);
				// setIsLogTask reads loginstate and userid from preferences, so it must start
				// after both have been saved above.
				setIsLogTask taskIsLogTask = new setIsLogTask();
				taskIsLogTask.execute(0);


				Intent intent = new Intent();

				// Result code 1 with an empty intent tells the calling activity that a login
				// happened.
				Login.this.setResult(1, intent);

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

	/**
	 * Registration sends the nickname, email and password with LoginType 10000. It returns the new
	 * UserID, or -1 with a fixed message when the request or parsing fails.
	 */
	class RegisterTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Integer resultCode = 0;

				 try
				 {
					 String sRegisterUrl = "http://www.appserver.example/mob/newjson/user/handledata.aspx?type=2&UserName="+ URLEncoder.encode(sUserName, "UTF-8") +"&Email="
							 + URLEncoder.encode(sEmail, "UTF-8") + "&Password=" + URLEncoder.encode(sPassword, "UTF-8")+"&LoginType=10000";


					 String result = CUtility.sendGetRequestAndGet(sRegisterUrl);
					 JSONObject jsonObject=new JSONObject(result);
					 Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess");
					 if (IsSuccess)
					 { //注册成功
						 JSONObject sInfo = jsonObject.getJSONObject("Info");
						 sUserName=sInfo.getString("UserName");
						 resultCode=sInfo.getInt("UserID");
					 }
					 else
					 {
						_errorMsg=jsonObject.get("Msg").toString();
					 	resultCode=-1;

					 }
				 } catch (Exception e) {
					 _errorMsg="注册失败，请稍后再试";
					 resultCode=-1;
				 }



			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			// Any result of 0 or below counts as failure here. Success saves the account the same
			// way LoginTask does.
			if (result<=0)
			{
				sendMsg(_errorMsg);
			}
			else
			{
				JPushInterface.setAlias(Login.this, String.valueOf(result), null);
				OperatePreference.EditIntPreference("loginstate", 1);
				OperatePreference.EditStringPreference("email", sEmail);
				OperatePreference.EditStringPreference("password", sPassword);
				OperatePreference.EditStringPreference("username", sUserName);
				OperatePreference.EditIntPreference("userid", result);


				OperatePreference.EditIntPreference("userindex_loginsuccess", 1);
				setIsLogTask taskIsLogTask = new setIsLogTask();
				taskIsLogTask.execute(0);
				
				OperatePreference.EditIntPreference("lock2", 0);
				OperatePreference.EditIntPreference("lock1", 0);
				OperatePreference.EditIntPreference("lock4", 0);
				
				Intent intent=new Intent();
				
				Login.this.setResult(1,intent);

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

	/**
	 * Reports to the server that this user's push alias is set. It sends the request only when
	 * loginstate is 1, ignores the reply and any exception, and always returns 0.
	 */
	class setIsLogTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Integer resultCode = 0;

			// Both values come from preferences, so callers must save loginstate and userid before
			// running this task.
			int iLoginState=OperatePreference.getIntPreference("loginstate", 0);
			int iuserid=OperatePreference.getIntPreference("userid", 0);
			String sAliasUrl="";
			try  {
				if (iLoginState==1)
				{
					sAliasUrl= "http://www.appserver.example/mob/topic.aspx?type=1005&userid="+ iuserid+"&IsAndroidSetAlias=1";
					CUtility.sendGetRequestAndGet(sAliasUrl);
				}


			} catch (Exception e) {

				resultCode=0;
			}


			return resultCode;
		}



		@Override
		protected void onPostExecute(Integer result) {


			super.onPostExecute(result);


		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

	}

	/**
	 * Asks the server whether the platform account in _UserId, _UserName and _LoginType is linked
	 * to a site user. The result is that user's UserID, or 0 for an empty reply, a reply missing
	 * the expected Info fields, or any failure.
	 */
	class taskLoginByThirdType extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			Integer resultCode = 0;

			try
			{
				String sLoginUrl="http://www.appserver.example/mob/newjson/user/handledata.aspx?type=32&UserId="+_UserId+"&UserName="+URLEncoder.encode(_UserName, "UTF-8")+"&LoginTypeId="+_LoginType+"&format=0";
				 Log.e("Log", "doinbackground");
				_Result = CUtility.sendGetRequestAndGet(sLoginUrl);


				if (_Result.equals("")) {
					resultCode=0;
				}
				else
				{
					try {
						JSONObject jsonObject=new JSONObject(_Result);
						JSONObject userinfo = jsonObject.getJSONObject("Info");
						// The linked account's email and password replace the form fields and are
						// saved just as they are after an email login.
						sEmail=userinfo.getString("Email");
						sPassword=userinfo.getString("Password");
						sUserName=userinfo.getString("UserName");
						resultCode=userinfo.getInt("UserID");


					} catch (Exception e) {
						resultCode=0;
					}

				}

			} catch (Exception e) {
				resultCode=0;
			}


			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.e("Log", "onPostExecute");
			// A result of 0 means no linked account. The platform id, user id and name go to
			// LoginByThirdPart, and this screen closes without setting a result.
			if (result==0)
			{

				Intent intent = new Intent(Login.this, LoginByThirdPart.class);
				intent.putExtra("TypeId", _LoginType);
				intent.putExtra("UserId", _UserId);
				intent.putExtra("UserName", _UserName);
				startActivity(intent);
				finish();
			}
			else
			{
				// A linked account is saved like an email login, except that the lock flags are
				// cleared first here.
				OperatePreference.EditIntPreference("lock2", 0);
				OperatePreference.EditIntPreference("lock1", 0);
				OperatePreference.EditIntPreference("lock4", 0);
				JPushInterface.setAlias(Login.this, String.valueOf(result), null);
				OperatePreference.EditIntPreference("loginstate", 1);
				OperatePreference.EditStringPreference("email", sEmail);
				OperatePreference.EditStringPreference("password", sPassword);
				OperatePreference.EditStringPreference("username", sUserName);
				OperatePreference.EditIntPreference("userid", result);


				OperatePreference.EditIntPreference("userindex_loginsuccess", 1);
				setIsLogTask taskIsLogTask = new setIsLogTask();
				taskIsLogTask.execute(0);


				Intent intent = new Intent();

				Login.this.setResult(1, intent);

				finish();
			}

			super.onPostExecute(result);


		}

		@Override
		protected void onPreExecute() {
			Log.e("Log", "onPreExecute");
			super.onPreExecute();
		}

	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
		closeProgress();
		Log.e("MSg", "登录取消");
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
						   HashMap<String, Object> arg2) {
		// ShareSDK's success callback. It reads the platform user name and id from the platform's
		// local store and starts the server lookup; the profile map is only printed.
		Log.e("MSg", "登录成功");
		System.out.println(arg2);
		System.out.println("------User Name ---------"
				+ arg0.getDb().getUserName());
		System.out.println("------User ID ---------"
				+ arg0.getDb().getUserId());
		closeProgress();
		_UserName =arg0.getDb().getUserName();
		_UserId=arg0.getDb().getUserId();

		taskLoginByThirdType task = new taskLoginByThirdType();
		task.execute(0);



	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Log.e("Error", "分享出错" + arg2.getMessage());
		closeProgress();

	}



}
