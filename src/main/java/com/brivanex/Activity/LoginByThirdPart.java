/*
 * Lets a user who arrived with a third-party identity either sign in to an existing email account
 * or create a new account, through a local HTML page in a WebView that calls back into Java under
 * the name "BGM". The intent extras for login type, user id and user name are kept in fields, and
 * the background tasks read them from there. Each task sends its request off the main thread. On
 * success it writes the login preferences, sets the JPush alias to the returned user id and starts
 * setIsLogTask to report that alias. Email login then opens the bind screen, while registration
 * returns result code 1 to the caller.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivityNotLock;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginByThirdPart extends BaseActivityNotLock {
	WebView myWebView;
	String sEmail;
	String sPassword;
	String _errorMsg;
	String sUserName;
	int _LoginTypeId;
	String _Result;
	String _UserId;
	String _UserName;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jubao);	
		setBarTitle("第三方登录");	
		setGoBackButton();

		Intent i = this.getIntent();
		// A missing "TypeId" extra leaves the login type at 0, and it is sent and stored as 0.
		_LoginTypeId = i.getIntExtra("TypeId", 0);
		_UserId = i.getStringExtra("UserId");
		_UserName = i.getStringExtra("UserName");

		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebView.loadUrl("file:///android_asset/App/LoginByThirdParth.html");
		// Every link clicked in the page is passed to openLink along with the page's own address,
		// and returning true stops the WebView from navigating by itself.
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				openLink(myWebView, "file:///android_asset/App/LoginByThirdParth.html", url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view,url);	
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);	
			}
		});

		// The three "login" keys are cleared on start and refilled with the third-party identity
		// only after a successful email login, so an earlier binding is not left behind.
		OperatePreference.EditIntPreference("login1",  0);
		OperatePreference.EditStringPreference("login2",  "");
		OperatePreference.EditStringPreference("login3",  "");
	}

	public void goBack(){
		finish();
	}

	/**
	 * Back closes the screen without setting a result, the same as goBack.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 

	//JS接口
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity c){
			super(c);
		}

		@JavascriptInterface
		public void registerNewUser(){
			//新建用户注册
			NewUserRegisterTask newRegister = new NewUserRegisterTask();
			newRegister.execute(0);	
		}

		@JavascriptInterface
		public void login(String Email,String Password){
			// Input made only of whitespace counts as empty, but accepted values are stored
			// untrimmed.
			if(Email.trim().equals("")||Password.trim().equals("")){
				this.sendMsg("Email或密码不能为空");
			}
			else{
				// The credentials go into activity fields because LoginTask reads them later on
				// its worker thread.
				sEmail = Email;
				sPassword = Password;

				LoginTask loginTask = new LoginTask();
				loginTask.execute(0);
			}
		}
	}

	//登录
	class LoginTask extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			try{
				//登录请求
				String s = CUtility.sendGetRequestAndGet("http://www.momapp.example"+
						"/mob/newjson/user/handledata.aspx?type=1&Email="+URLEncoder.encode(sEmail, "UTF-8")+"&Password="+URLEncoder.encode(sPassword, "UTF-8"));

				JSONObject obj = new JSONObject(s);
				// The cast expects a JSON boolean. A failed request, a parse error, a missing key
				// or any other type lands in the catch and gives -1.
				Boolean IsSuccess = (Boolean)obj.get("IsSuccess");
				int iUserId = -1;
				if(IsSuccess){
					//登录成功
					//获取登录返回信息，
					JSONObject sInfo = obj.getJSONObject("Info");	
					sUserName = sInfo.getString("UserName");
					iUserId = sInfo.getInt("UserID");
				}
				else{
					// 登录失败
					_errorMsg = obj.get("Msg").toString();
					iUserId = -1;
				}

				// -1 marks failure. Any other value is the server's user id, e.g. 1234, which
				// onPostExecute stores as userid and also passes as the string "1234" for the push
				// alias.
				return iUserId;
			}
			catch(Exception e){
				return -1;
			}

		}

		protected void onPostExecute(Integer result){
			closeProgress();
			if(result==-1){
				sendMsg("Email或者密码错误！");
			}
			else{
				//设置极光推送别名
				JPushInterface.setAlias(LoginByThirdPart.this, String.valueOf(result), null);
				//登录信息保存至系统环境中
				OperatePreference.EditIntPreference("loginstate",  1);
				OperatePreference.EditStringPreference("email",  sEmail);
				OperatePreference.EditStringPreference("password",  sPassword);
				OperatePreference.EditStringPreference("username",  sUserName);
				OperatePreference.EditIntPreference("userid",  result);
				OperatePreference.EditIntPreference("userindex_loginsuccess",  1);

				//通知服务器已设置推送别名
				setIsLogTask ts = new setIsLogTask();
				ts.execute(0);

				//设置多个配置为初始化
				OperatePreference.EditIntPreference("lock2", 0);
				OperatePreference.EditIntPreference("lock1", 0);
				OperatePreference.EditIntPreference("lock4", 0);
				
				// The third-party type, id and name are saved only here, once the email account is
				// known, for the bind screen to use.
				OperatePreference.EditIntPreference("login1",  _LoginTypeId);
				OperatePreference.EditStringPreference("login2",  _UserId);
				OperatePreference.EditStringPreference("login3",  _UserName);

				finish();
				
				Intent i = new Intent(LoginByThirdPart.this,LoginBindThirdPart.class);
				startActivity(i);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		} 
	}

	//新建用户注册(或登录）
	class NewUserRegisterTask extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			try{
				//注册请求
				String s = CUtility.sendGetRequestAndGet("http://www.momapp.example"+
						"/mob/newjson/user/handledata.aspx?type=33&UserName="+URLEncoder.encode(_UserName, "UTF-8")+"&UserId="+_UserId+"&LoginTypeId="+_LoginTypeId);

				// There is no IsSuccess check here. A reply without Info or any of its fields
				// throws and maps to -1.
				JSONObject obj = new JSONObject(s);
				JSONObject sInfo = obj.getJSONObject("Info");	
				
				sEmail = sInfo.getString("Email");
				sPassword = sInfo.getString("Password");
				sUserName = sInfo.getString("UserName");
				int iUserId = sInfo.getInt("UserID");

				return iUserId;
			}
			catch(Exception e){
				return -1;
			}

		}

		protected void onPostExecute(Integer result){
			closeProgress();
			// A user id of 0 counts as a failure, as does -1.
			if(result==-1||result==0){
				sendMsg("新用户注册失败");
			}
			else{
				//设置极光推送别名
				JPushInterface.setAlias(LoginByThirdPart.this, String.valueOf(result), null);
				//登录信息保存至系统环境中
				OperatePreference.EditIntPreference("loginstate",  1);
				// The email preference is left empty, and the username comes from the intent extra
				// rather than from the server reply.
				OperatePreference.EditStringPreference("email",  "");
				OperatePreference.EditStringPreference("password",  sPassword);
				OperatePreference.EditStringPreference("username",  _UserName);
				OperatePreference.EditIntPreference("userid",  result);
				OperatePreference.EditIntPreference("userindex_loginsuccess",  1);

				//通知服务器已设置推送别名
				setIsLogTask ts = new setIsLogTask();
				ts.execute(0);

				Intent i = new Intent();
				// Result code 1 with an empty intent tells the launching activity that
				// registration succeeded.
				setResult(1,i);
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

	class setIsLogTask extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			// Both defaults are 0, so the report is sent only when a login has been saved. Errors
			// are swallowed and the returned 0 is never used.
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			int iuserid = OperatePreference.getIntPreference("userid", 0);
			try{
				if(iLoginState==1){
					CUtility.sendGetRequestAndGet("http://www.momapp.example/mob/topic.aspx?type=1005&userid="+iuserid+"&IsAndroidSetAlias=1");
				}
				return 0;
			}
			catch(Exception e){
				return 0;
			}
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

}
