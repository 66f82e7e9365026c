/*
 * Links a third-party account (ids 1 to 3 through ShareSDK) to the user already signed in, using a
 * local HTML page in a WebView. The platform account comes from one of two places. It may be
 * pending in preferences login1 to login3, in which case it is bound automatically after the page
 * loads. Otherwise the page starts a new authorization through the "BGM" bridge, and the result
 * arrives in onComplete. Both paths run bindThirdPart, which POSTs both accounts to the server and
 * turns the plain-number reply into a message. On success it refreshes the page's bind state and
 * clears the pending login1 to login3 values and the lock flags.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LoginBindThirdPart extends BaseActivityNotLock implements PlatformActionListener {

	WebView myWebView;
	int _LoginTypeId;
	String _UserId;
	String _UserName;
	int _MyUserId;
	String _Password;

	String sContent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		setBarTitle("绑定第三方登录");
		ShareSDK.initSDK(this);
		setGoBackButton();

		// A pending platform id, user id and name are read from login1, login2 and login3. A
		// platform id above 0 starts an automatic bind once the page has loaded.
		_LoginTypeId=OperatePreference.getIntPreference("login1", 0);
		_UserId=OperatePreference.getStringPreference("login2", "");
		_UserName=OperatePreference.getStringPreference("login3", "");
		// The signed-in user's id and password are sent with the bind request. A userid of 0 means
		// nobody is signed in.
		_MyUserId=OperatePreference.getIntPreference("userid", 0);
		_Password=OperatePreference.getStringPreference("password", "");
		myWebView = (WebView) findViewById(R.id.myWebView);
		/********************** 设置webview基本属性 **********************/
		setWebViewSetting(myWebView);
		/********************** 定义JS接口 **********************/
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		/********************** 加载本地页面 **********************/
		myWebView.loadUrl("file:///android_asset/App/UserSetting/BindThirdPart.html");
		/********************** 加载完毕后执行 **********************/
		myWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(myWebView, "file:///android_asset/App/UserSetting/BindThirdPart.html", url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page first receives the user id so it can show the current bindings. On
                // success the bind task calls refreshBindState again to update the page.
                myWebView.loadUrl("javascript:refreshBindState("+_MyUserId+");");
                if (_LoginTypeId>0)
    	    	{
    	    		bindThirdPart taskPart=new bindThirdPart();
    	    		taskPart.execute(0);
    	    	}

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
			
		});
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

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity activity) {
			super(activity);
		}

		@JavascriptInterface
		public void gotoLoginByType(int id){
			// The chosen platform replaces any pending login1 id, so bindThirdPart sends this one
			// as logintypeid.
			_LoginTypeId=id;
			showProgress("正在发送请求...");
	    	Platform platform = null;
	    	switch(id)
	    	{
	    		case 1:
	    			platform = ShareSDK.getPlatform(LoginBindThirdPart.this, Wechat.NAME);
	    			break;
	    		case 2:
	    			platform = ShareSDK.getPlatform(LoginBindThirdPart.this, QQ.NAME);
	    			break;
	    		case 3:
	    			platform = ShareSDK.getPlatform(LoginBindThirdPart.this, SinaWeibo.NAME);
	    			break;
	    		default : break;
	    	}
			platform.SSOSetting(false);
	        platform.setPlatformActionListener(LoginBindThirdPart.this);
	        platform.authorize();

		}
		
		

	}

	class bindThirdPart extends AsyncTask<Integer, Integer, Integer> {

    	

		@Override
		protected Integer doInBackground(Integer... params) {


			
			Integer resultCode = 0;

			// -100 marks a missing signed-in user, and the server is not contacted.
			if (_MyUserId==0)
			{
				resultCode=-100;
			}
			else
			{
				Map<String, String> map = new HashMap<String, String>();
		    	map.put("myuserid", String.valueOf(_MyUserId));
		    	map.put("logintypeid", String.valueOf(_LoginTypeId));
		    	map.put("password", _Password);
		    	map.put("UserName", _UserName);
		    	map.put("UserId", _UserId);
		    	byte[] data;
				try {
				String sUrl="http://www.appserver.example/mob/newjson/user/handledata.aspx?type=35";
				InputStream is = CUtility.getInputStreamByPost(sUrl, map, "UTF-8");
				data = CUtility.readStream(is);
		    	// The reply body must be a plain integer. For example, "57" means the bind
		    	// succeeded and gives 57, while "-2" reports an existing QQ binding. Anything that
		    	// cannot be parsed becomes 0.
		    	int iID=Integer.parseInt(new String(data));
		    	resultCode=iID;
				} catch (Exception e) {
					//请求失败或回复不是数字：绑定失败（-1 是服务器说已经绑定过微信账号）
					resultCode=0;
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			int iID=result;
			// The codes are -100 for no login, 0 for failure, and -1, -2 and -3 for an account
			// already bound on WeChat, QQ or Weibo. Any other value counts as success.
			if (iID==-100)
				sendMsg("登录信息出错，请退出后重新登录");
			else if (iID==0)
				sendMsg("绑定失败");
			else if (iID==-1)
				sendMsg("已经绑定过微信账号");
			else if (iID==-2)
				sendMsg("已经绑定过QQ账号");
			else if (iID==-3)
				sendMsg("已经绑定过微博账号");
			else
			{
				myWebView.loadUrl("javascript:refreshBindState("+_MyUserId+");");
				// Clearing login1 stops the automatic bind from running again on the next page
				// load.
				OperatePreference.EditIntPreference("login1", 0);
				OperatePreference.EditStringPreference("login2", "");
				OperatePreference.EditStringPreference("login3", "");
				OperatePreference.EditIntPreference("lock2", 0);
				OperatePreference.EditIntPreference("lock1", 0);
				OperatePreference.EditIntPreference("lock4", 0);
			}
		}

		@Override
		protected void onPreExecute() {
			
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
		Log.e("MSg", "登录成功");
		closeProgress();
		// Uses the platform's stored user id and name together with the id chosen in
		// gotoLoginByType. The progress is closed before binding starts, and none is shown while
		// it runs.
		_UserName =arg0.getDb().getUserName();
		_UserId=arg0.getDb().getUserId();
		bindThirdPart task = new bindThirdPart();
		task.execute(0);
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Log.e("Error", "分享出错" + arg2.getMessage());
		closeProgress();
		
	}
}
