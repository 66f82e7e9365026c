/*
 * Same pattern as the other setting screen, but for the "YuChanQi" value: the save button runs the
 * page's SetYCQ script, and gotoSetYuChanQi on the BGM bridge stores the value in sYCQ and starts
 * setUserYCQ. setUserYCQ posts the value with the stored user id and password. On a positive reply
 * it also writes the value to the "yuchanqi" preference before returning result code 1 and
 * closing. The bridge can also open GetYCQ for a result; when that returns code 1,
 * onActivityResult reads "yuchanqi" back and writes it into the page's txtYCQ field.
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
import android.widget.DatePicker;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.YFToolsDetails;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.config.OperatePreference;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SettingYuChanQi extends BaseActivity {
	WebView myWebView;
	DatePicker datePicker;
	Button btnSave;
	int iUserID = 0;
	String sUserName = "";
	String sPassword = "";
	String sYCQ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting_webview);
		setBarTitle("设置预产期");
		setGoBackButton();
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myWebView.loadUrl("javascript:SetYCQ();");
			}
		});
		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(), "BGM");
		String sUrl = "file:///android_asset/App/UserSetting/Setting_YuChanQi.html";
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myWebView.loadUrl(url);
				return true;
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GetYCQ is the only activity started for a result here, so result code 1 alone marks its
		// return; the new value comes from preferences, not from data.
		if (resultCode == 1) {
			// This local shadows the sYCQ field, so the field keeps the last value sent to the
			// server.
			String sYCQ = OperatePreference
					.getStringPreference("yuchanqi", "");
			// The value is spliced into a jQuery call as a single-quoted JavaScript string.
			myWebView.loadUrl("javascript:$('#txtYCQ').val('" + sYCQ + "');");
		}
	}

	// 定义JavaScript调用的本地JavaAPI
	public class JSInterface {
		JSInterface() {
		}

		@JavascriptInterface
		public void gotoSetYuChanQi(String ycq) {
			// doInBackground reads the value from this field, so it has to be set before execute.
			sYCQ = ycq;
			setUserYCQ task = new setUserYCQ();
			task.execute(0);
		}

		@JavascriptInterface
		public void gotoGetYCQ() {
			Intent intent = new Intent(SettingYuChanQi.this, GetYCQ.class);
			// Request code 1 here is paired with the resultCode check in onActivityResult.
			startActivityForResult(intent, 1);
		}

		@JavascriptInterface
		public void gotoTools(int typeid) {
			Intent intent = new Intent(SettingYuChanQi.this,
					YFToolsDetails.class);
			// typeid is forwarded unchanged as the "TypeID" extra.
			intent.putExtra("TypeID", typeid);
			startActivity(intent);
		}
	}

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

	class setUserYCQ extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int returnValue;
			// With no stored user id, no request is made and the result is 0, which onPostExecute
			// treats as failure.
			if (iUserID == 0) {
				returnValue = 0;
			}
			else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", String.valueOf(iUserID));
				map.put("YuChanQi", sYCQ);
				map.put("Password", sPassword);
				try {
					// type=1 in the query string goes with the YuChanQi form field posted in the
					// map.
					InputStream is = CUtility
							.getInputStreamByPost("http://www.appserver.example"
									+ "/mob/usercenter.aspx?type=1", map,
									"UTF-8");
					byte[] data = CUtility.readStream(is);
					// A body that is not an integer, or any I/O failure, yields -1.
					returnValue = Integer.parseInt(new String(data));
				}
				catch (Exception e) {
					returnValue = -1;
				}
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			int iID = result;
			if (iID > 0) {
				// The preference is written only after the server accepts the value, so this code
				// never stores a rejected value.
				OperatePreference.EditStringPreference("yuchanqi", sYCQ);
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
			else {
				Toast.makeText(SettingYuChanQi.this, "预产期修改失败",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			// The credentials are refreshed on the UI thread before each background post.
			iUserID = OperatePreference.getIntPreference("userid", 0);
			sPassword = OperatePreference.getStringPreference("password", "");
			super.onPreExecute();
		}
	}
}
