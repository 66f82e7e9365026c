/*
 * Edits the baby's birth weight through a local HTML page. The native Save button runs the page's
 * SetWeight(). On the UI thread, the bridge's gotoSetWeight parses the entered text and starts
 * setUserWeight, which posts id, weight and password and reads a plain-integer reply. A positive
 * reply returns result 1 to the caller and finishes; any other reply shows a toast.
 */
package com.valnelor.setting;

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
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.config.OperatePreference;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SettingWeight extends BaseActivity {
	WebView myWebView;
	Button btnSave;
	int iUserID = 0;
	String sUserName = "";
	String sPassword = "";
	float fWeight = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_webview);
		
		setBarTitle("设置宝宝出生体重");
		setGoBackButton();
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() { 
		@Override
		public void onClick(View arg0) {
			myWebView.loadUrl("javascript:SetWeight();");
		}
		});	
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		String sUrl = "file:///android_asset/App/UserSetting/Setting_Weight.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {

		// 设置webview中点击链接在webview打开
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myWebView.loadUrl(url);
			return true;
			}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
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
	
	public class JSInterface
	{
		@JavascriptInterface
		public void gotoSetWeight(final String weight)
		{
			SettingWeight.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						// Accepts forms such as "3.2" or "1e1"; null or non-numeric text is
						// caught, shows a toast and starts no task.
						fWeight = Float.parseFloat(weight);
					}catch(Exception e){ 
						Toast.makeText(SettingWeight.this, "只能输入数字", Toast.LENGTH_LONG).show();
						return;
					}
					setUserWeight task = new setUserWeight();
					task.execute(0);
				}
			});
		}
	}
	
	class setUserWeight extends AsyncTask<Integer, Integer, Integer> {
		
		
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			
			// Read here, before the background step uses them.
			iUserID = OperatePreference.getIntPreference("userid", 0);
			sPassword = OperatePreference.getStringPreference("password", "");
		   super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int iID = 0;
			// No stored user gives 0, which onPostExecute reports as a failure.
			if (iUserID == 0)
				{
				
				iID = 0;
				}
			else
			{
				Map<String, String> map = new HashMap<String, String>();
				 
				map.put("userid", String.valueOf(iUserID));
				// String.valueOf prints the parsed float, e.g. 3.2f becomes "3.2".
				map.put("Weight", String.valueOf(fWeight));
				map.put("Password", sPassword);
				
				try{
					InputStream is = CUtility.getInputStreamByPost("http://www.babyapp.example/mob/usercenter.aspx?type=15",  map, "UTF-8");
					byte[] data = CUtility.readStream(is);
					String sRet = new String(data);
					// The reply must be a bare integer: "1" succeeds, "0" fails, and text with
					// spaces or a newline throws and becomes -1.
					iID = Integer.parseInt(sRet);
					
				}catch(Exception e){ iID = -1; }
				
			}

			return iID;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			
			int iID = result;
			
			if(iID>0)
			{			
				Intent intent = new Intent();  
				// Result 1 makes SettingUserInfo refresh its page.
				SettingWeight.this.setResult(1, intent);
				finish();
				
			}
			else 
			{
				Toast.makeText(SettingWeight.this, "宝宝出生体重修改失败", Toast.LENGTH_LONG).show();
			}
		}		
			
	}
		
}
