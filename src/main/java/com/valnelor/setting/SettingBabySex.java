/*
 * Lets the user set a baby's sex from a bundled HTML page and stores it on the server. The save
 * button runs the page's SetSex() script, and the page answers through BGM.gotoSettingSex with one
 * string. An empty string is replaced by "未知" before a setUserBabySex task starts. The task posts
 * the user id, the value and the stored password, and it parses the reply as an integer. A
 * positive reply returns result code 1 and finishes; anything else shows a toast.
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

public class SettingBabySex extends BaseActivity{

	/**
	 * 初始化变量 
	 */
	WebView myWebView;
	Button btnSave;
	int iUserID = 0;
	String sUserName ="";
	String sPassword = "";

	// 设置宝宝性别
	String sBabySex = "";

	
	
	/**
	 * 初始化系统参数
	 * 
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_webview);
		setBarTitle("设置宝宝性别");
		
		setGoBackButton();
		
		//按钮方法
		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// The button only triggers the page script. The selected value reaches Java later,
				// through the JavaScript interface.
				myWebView.loadUrl("javascript:SetSex();");
			}
		});
		
		myWebView =(WebView)findViewById(R.id.myWebView);
		
		
		setWebViewSetting(myWebView);
		// The page script addresses this object as "BGM", so renaming it here alone would leave
		// gotoSettingSex unreachable.
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");// 更改这里的BGM可以改变在网页上的对象的名称
		String sUrl = "file:///android_asset/App/UserSetting/Setting_Sex.html";
		myWebView.loadUrl(sUrl);
		
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			// 在当前WebView中打开链接
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// Every navigation is kept inside this WebView, and returning true cancels the
				// default handling of the URL.
				myWebView.loadUrl(url);
				return true;
			}

			// 加载成功的时候执行的程序
			public void onPageFinished(WebView view, String url) { // 适用于完成加载网页时的一些操作
				super.onPageFinished(view, url);
			} 

			// 开始加载的时候执行的程序
			public void onPageStarted(WebView view, String url, Bitmap favicon) { // 适用于打开网页时的一些操作

				super.onPageStarted(view, url, favicon);

			}

			// 加载出错的时候执行的程序
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) { // 当加载错误的时候
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});

	}

	/**
	 * 供网页调用的接口
	 */
	
	
	public class JSInterface {
		@JavascriptInterface
		public void gotoSettingSex(String sex) {
			sBabySex = sex;
			// Only the empty string is caught, so a blank choice is sent as "未知". A null argument
			// fails this equals test and is passed on unchanged.
			if("".equals(sBabySex))
				sBabySex = "未知";
			
			setUserBabySex smr = new setUserBabySex();
			// A new task object is created on each call because an AsyncTask instance cannot be
			// executed twice.
			smr.execute(0);
		}
	}
	
	class setUserBabySex extends AsyncTask<Integer,Integer,Integer> {
		protected Integer doInBackground(Integer... params) {
			int iID = 0;
			
			// Without a stored user id the request is skipped and 0 is returned, which the UI
			// reports as a failed change.
			if(iUserID == 0)
				return iID;
			
			//提交的参数			
			Map<String, String> map = new HashMap<String, String>();  
		   
		    map.put("userid", String.valueOf(iUserID)); //用户ID
		    map.put("BabySex", sBabySex); //宝宝性别
		    map.put("Password", sPassword);
		    
		    InputStream ins;
			try {
				ins = CUtility.getInputStreamByPost("http://app.example/mob/usercenter.aspx?type=17", map,"UTF-8");
				byte[] result = CUtility.readStream(ins);
				// The reply must parse as an integer. Surrounding whitespace or text throws, and
				// the exception leaves -1.
				iID = Integer.parseInt(new String(result));
			} catch (Exception e) {
				iID = -1;
			}
	
			return iID;
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
            closeProgress();
			super.onPostExecute(result);
			int iID = result;
			
			// Any positive reply counts as saved. Zero and -1 both show the same failure toast.
			if(iID > 0){
				Intent i = new Intent();
				setResult(1, i);
				finish();
			}else{
				Toast.makeText(SettingBabySex.this, "宝宝性别修改失败", Toast.LENGTH_LONG).show();
			}

		}
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			// Loaded on the UI thread just before the background step, so doInBackground can use
			// iUserID and sPassword without reading preferences itself.
			iUserID = OperatePreference.getIntPreference("userid", 0);
			sPassword = OperatePreference.getStringPreference("password", "");
			super.onPreExecute();
		}

		
	}
	
	
	
	
	@Override
	public void goBack() {
		finish();

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back ends the activity at once rather than going back within the WebView, and
				// returning true consumes the key event.
				finish();
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		return ret;
	}
	



}
