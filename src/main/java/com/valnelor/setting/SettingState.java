/*
 * Lets the user pick a status on a local page and saves it to the server. The page calls setState
 * through the "BGM" bridge; the id is kept in iStateID and setUserYunQiState is started. In
 * onPreExecute the task reads the user id and password from preferences. It then posts them with
 * the state id and parses the reply as an integer. Only a reply of exactly 1 sets result code 1
 * and closes the screen; anything else shows a failure toast. No WebViewClient is set, unlike the
 * other setting screens, so link handling is left to WebView's default.
 */
package com.valnelor.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.config.OperatePreference;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SettingState extends BaseActivity {	
	WebView myWebView;
	Button btnSave;
	int iUserID=0;
	int iStateID=0;
	String sPassword="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_province);
		setGoBackButton();
		setBarTitle("设置状态");
		myWebView=(WebView)findViewById(R.id.myWebView); 
		setWebViewSetting(myWebView);
		
		// Registered before loadUrl so the loaded page can call BGM.setState.
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		
		String sUrl="file:///android_asset/App/UserSetting/Setting_State.html";
		myWebView.loadUrl(sUrl);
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
		public void setState(int stateid) { 
			// The id is stored before the task starts because doInBackground reads iStateID, not a
			// task parameter.
			iStateID =stateid;
			setUserYunQiState taskQiState=new setUserYunQiState();
			taskQiState.execute(0); 
		}
	}
	
	class setUserYunQiState extends AsyncTask<Integer, Integer, Integer> {
		// 可变长的输入参数，与AsyncTask.exucute()对应
		@Override
		protected Integer doInBackground(Integer... params) {
			int iID = 0;
			// With no stored user id, no request is sent; 0 then takes the failure branch below.
			if (iUserID == 0) {
				return iID;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", String.valueOf(iUserID));  
			map.put("StateID", String.valueOf(iStateID));  
			map.put("password",sPassword); 
			try {
				InputStream is =  CUtility.getInputStreamByPost("http://www.babycare.example/mob/usercenter.aspx?type=21",map,"UTF-8");  
                byte[] data = CUtility.readStream(is);
                String s = new String(data);
                // The body must be a bare integer. Text that does not parse throws and is turned
                // into -1.
                iID= Integer.parseInt(s);
   			} catch (Exception e) {
				iID=-1;
			}
			return iID;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			int iID = result;
			// Only exactly 1 counts as success here, while SettingHeight accepts any positive
			// reply.
			if (iID == 1) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			} else {
				Toast.makeText(SettingState.this, "修改失败，请重新登录或联系管理员",Toast.LENGTH_SHORT).show();
			}
		}
 
		@Override
		protected void onPreExecute() { 
			showProgress("正在提交数据... ");
			iUserID = OperatePreference .getIntPreference("userid", 0); 
			// The password is the stored one, which SettingPassword overwrites after a confirmed
			// change.
			sPassword= OperatePreference .getStringPreference("password", "");
			super.onPreExecute();
		}
	}
}
