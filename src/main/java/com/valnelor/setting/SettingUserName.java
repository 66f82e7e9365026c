/*
 * Edits the user name through a local HTML form. The native Save button runs the page's
 * gotoSetUserName(). The bridge method of the same name stores the given name and starts
 * setUserName, which posts user id, name and password and parses a JSON reply. On success the name
 * is saved to preferences and the activity returns result 1 to its caller; otherwise a message is
 * shown.
 */
package com.valnelor.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingUserName extends BaseActivity {
	WebView myWebView;
	Button btnSave;
	int iUserID = 0;
	String sUserName = "";
	String sPassword = "";
	String _errorMsg = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_webview);
		
		// The stored name fills the form once the page finishes loading.
		sUserName = OperatePreference.getStringPreference("username", "");
		setGoBackButton();
		setBarTitle("修改用户名");
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() { 
		@Override
		public void onClick(View arg0) {
			myWebView.loadUrl("javascript:gotoSetUserName();");
		}
		});	
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		String sUrl = "file:///android_asset/App/UserSetting/Setting_UserName.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {

		// 设置webview中点击链接在webview打开
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myWebView.loadUrl(url);
			return true;
			}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Escaping keeps quotes or backslashes in the name from breaking the script's string
			// literal.
			if(sUserName != "") { myWebView.loadUrl("javascript:init('"+SettingUserInfo.escapeJs(sUserName)+"')"); }
			
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
		}
		
	});
	}	
	
	public void goBack()
	{
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class JSInterface extends JSInterfaceBase
	{

		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@JavascriptInterface
		public void gotoSetUserName(String username)
		{
			// The field is overwritten before the task runs, so on failure it holds the typed name
			// while the preference keeps the old one.
			sUserName = username;
			setUserName task = new setUserName();
			task.execute(0);
		}
		
		@JavascriptInterface
		public void DianZan()
		{
			
		}
		
	}
	
	class setUserName extends AsyncTask<Integer, Integer, Integer> {
		
		
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			
			// Id and password are read here, before the background step uses them.
			iUserID = OperatePreference.getIntPreference("userid", 0);
			sPassword = OperatePreference.getStringPreference("password", "");
		   super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int iID = 0;
			// Without a stored user the task returns 0, so onPostExecute shows _errorMsg, which is
			// empty or left over from an earlier attempt.
			if (iUserID == 0)
				{
				
				iID = 0;
				}
			else
			{
				Map<String, String> map = new HashMap<String, String>();
				 
				map.put("userid", String.valueOf(iUserID));
				map.put("username", sUserName);
				map.put("password", sPassword);
				
				try{
					InputStream is = CUtility.getInputStreamByPost("http://www.babyapp.example/mob/newjson/user/handledata.aspx?type=20",  map, "UTF-8");
					byte[] data = CUtility.readStream(is);
					String sRet = new String(data);
					
					try {
						JSONObject jsonObject = new JSONObject(sRet);
						// A missing or non-boolean "IsSuccess" throws and is caught below, giving
						// -1 and the fallback message.
						Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess"); 
						if(IsSuccess)
						{
							iID = 1;
						}
						else
						{
							_errorMsg = jsonObject.getString("Msg");
							iID = -1;
						}
					} catch (Exception e) {
						iID = -1;
						_errorMsg = "修改失败"; 
					} 
					
					
				}catch(Exception e){ iID = -1;
				_errorMsg = "修改失败";  }
				
			}

			return iID;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			
			int iID = result;
			
			// Only a positive result, 1, saves the name and finishes; both 0 and -1 stay on the
			// screen.
			if(iID>0)
			{
				OperatePreference.EditStringPreference("username", sUserName);
				
				Intent intent = new Intent();  
				SettingUserName.this.setResult(1, intent);
				finish();
				
			}
			else 
			{
				
				sendMsg(_errorMsg);	
			}
		}		
			
	}
	
}
