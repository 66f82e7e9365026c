/*
 * Changes the account password from a local HTML form. The Save button runs the page's
 * gotoSetPassword() script, which sends the old password, the new one and its confirmation back
 * through the "BGM" bridge. If the two new values match, setUserPassword posts the user id and
 * both passwords and reads a JSON reply. Otherwise showPasswordMismatch shows a toast. The fields
 * sPassword, sNewPassword and _errorMsg carry data from the bridge into the task and its UI
 * callbacks. A confirmed change is written to the "password" preference, which the other setting
 * tasks send with their requests.
 */
package com.valnelor.setting;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.config.OperatePreference;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingPassword extends BaseActivity {	
	WebView myWebView;
	Button btnSave;
	int iUserID=0;
	String sUserName="";
	String sPassword="";
	String sNewPassword="";
	String _errorMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_webview);
		setGoBackButton();
		btnSave=(Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page script gathers the three fields; they reach Java only if it calls
				// BGM.gotoSetPassword.
				myWebView.loadUrl("javascript:gotoSetPassword();");
			} 
		});
		
		myWebView=(WebView)findViewById(R.id.myWebView); 
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		
		String sUrl="file:///android_asset/App/UserSetting/Setting_Password.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient(){ 
		    @Override 
		    public boolean shouldOverrideUrlLoading(WebView view, String url) { 
		    	myWebView.loadUrl(url);
		        return true; /*返回false，当发生跳转时，调用系统internet浏览器，返回true，返回自己*/ 
		    } 
		    @Override 
		    public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		    } 
		    @Override 
		    public void onPageStarted(WebView view, String url, Bitmap favicon) { 
		            super.onPageStarted(view, url, favicon);
		    } 
		    @Override 
		    public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
		          super.onReceivedError(view, errorCode, description, failingUrl);
		    } 
		});
	}
	 
	
	// 判断Title点击 哪一个按钮
	@Override
	public void goBack() {
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class JSInterface {
		@JavascriptInterface
		public void gotoSetPassword(String pwd,String newpwd,String newpwd2) {
			 
			// These fields are read later by setUserPassword, both when posting and when saving
			// the new password.
			sPassword=pwd;
			sNewPassword=newpwd;
			// The comparison is exact and case-sensitive with no trimming: "abc" and "abc " count
			// as a mismatch.
			if(sNewPassword.equals(newpwd2)){
				setUserPassword task=new setUserPassword();
				task.execute(0); 
			}else{// 通过AsyncTask在UI线程显示提示
				showPasswordMismatch task=new showPasswordMismatch();
				task.execute(0); 
			}
		}
	}
	
	class showPasswordMismatch extends AsyncTask<Integer, Integer, Integer> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected Integer doInBackground(Integer... params) {
			// The value is never used; only onPostExecute matters here.
			int iID = 1;
			return iID;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Toast.makeText(SettingPassword.this, "输入的两次密码不一致，请重试",Toast.LENGTH_LONG).show();
		}
 
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}
	}
	
	/**
	 * Returns 1 on success and -1 on failure with _errorMsg set. It returns 0, leaving _errorMsg
	 * unchanged, when no user id is stored.
	 */
	class setUserPassword extends AsyncTask<Integer, Integer, Integer> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected Integer doInBackground(Integer... params) {
			int iID = 0;
			if (iUserID == 0) {
				return iID;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", String.valueOf(iUserID));  
			// The old password is the one typed on the page, not the stored preference.
			map.put("newpassword",sNewPassword); 
			map.put("password",sPassword); 
			try {
				InputStream is =  CUtility.getInputStreamByPost("http://www.babycare.example/mob/newjson/user/handledata.aspx?type=22",map,"UTF-8");  
                byte[] data = CUtility.readStream(is);
                String sRet = new String(data);
                JSONObject jsonObject = new JSONObject(sRet);
                // "IsSuccess" must be a JSON boolean. A missing key or a string such as "true"
                // throws, and the generic failure message is used instead.
                Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess");
                if (IsSuccess) {
                    iID = 1;
                } else {
                    // If "Msg" is missing, getString throws and the catch below replaces the
                    // message with the generic one.
                    _errorMsg = jsonObject.getString("Msg");  
                    iID = -1;
                }
   			} catch (Exception e) {
   				_errorMsg = "修改失败";  
   				iID = -1;
			}
			return iID;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			int iID = result;
			if (iID ==1) {
				// The stored password changes only after the server confirms, so any failure keeps
				// the old one.
				OperatePreference.EditStringPreference("password", sNewPassword);
				finish();
			} else {
				sendMsg(_errorMsg);
			}
		}
 
		@Override
		protected void onPreExecute() { 
			showProgress("正在提交数据... ");
			// Only the user id comes from preferences here; both passwords come from the page.
			iUserID = OperatePreference .getIntPreference("userid", 0); 
			super.onPreExecute();
		}
	}
}
