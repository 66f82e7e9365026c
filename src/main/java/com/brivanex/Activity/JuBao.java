/*
 * Shows a report form from a bundled HTML page in a WebView and posts the chosen report reason to
 * a server. onCreate reads the reported user, their name and the section, theme and comment ids
 * from the intent extras. After the page loads, onPageFinished passes the user id and escaped name
 * to the page's init(). When the page calls gotoJuBao through the "BGM" bridge, the reason text
 * goes into sContent and an AddJuBao task posts it together with the current user's stored id.
 * That task then shows the result.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class JuBao  extends BaseActivity{
	/**
	 * Reported user's id, 0 when the extra is absent; doInBackground sends nothing in that case.
	 */
	int iUserID;
	/**
	 * Filled from preferences in onPreExecute on the UI thread, before doInBackground reads it.
	 */
	int iMyUserID;
	int themeId;
	int commentId;
	int bankuaiId;
	String sUserName;
	WebView myWebView;
	/**
	 * Written by gotoJuBao on the JavaScript bridge thread and read by the AddJuBao task it
	 * starts.
	 */
	String sContent;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        setContentView(R.layout.jubao);    
        setGoBackButton();//父类方法
        Intent intent =getIntent();
        iUserID = intent.getIntExtra("UserID", 0);
        sUserName = intent.getStringExtra("UserName");
        bankuaiId = intent.getIntExtra("bankuaiId", 0);
        themeId = intent.getIntExtra("themeId", 0);
        commentId = intent.getIntExtra("commentId", 0);
        myWebView = (WebView) findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        // Registered before loadUrl so the page script can call BGM.gotoJuBao.
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        myWebView.loadUrl("file:///android_asset/App/jubao.html");
        myWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		
    			// Only file URLs under /android_asset/ stay in this WebView; anything else goes to
    			// an external app, and if no app handles it the tap is silently ignored.
    			if (isAssetUrl(url)) {
    				myWebView.loadUrl(url);
    			} else {
    				try {
    					JuBao.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    				} catch (ActivityNotFoundException e) {
    				}
    			}
    			// Returning true means the WebView never navigates on its own; every case is
    			// handled above.
    			return true;
    			
    		}
        	//显示网页结束时执行的操作
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			
    			super.onPageFinished(view, url);
    			// 转义用户名，避免破坏 JS 字符串字面量
    			String sName = sUserName == null ? null : sUserName.replace("\\", "\\\\").replace("'", "\\'");
		        myWebView.loadUrl("javascript: init(" + iUserID + ", '" + sName + "');");

    		}
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {  
    			    super.onPageStarted(view, url, favicon);	
    		}
        });
    }
	
	private static boolean isAssetUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}
	
	/*重载BaseActivity方法：返回键方法 用户点击导航栏“返回”按钮则执行此函数内容   **/
	@Override 
	public void goBack() {
		finish();
	}
	
	
	public class JSInterface extends JSInterfaceBase{
		public JSInterface(Activity activity) {
			super(activity);
		}
		
		@JavascriptInterface	
	    public void gotoJuBao(int type, String sNeiRong)
	    {
	    	// Types 1 to 4 pick fixed text and 5 takes the page's own text; any other type leaves
	    	// sContent at its previous value.
	    	switch (type)
	    	{
	    	case 1:
	    		sContent = "广告、转二手、兼职信息";
	    		break;
	    	case 2:
	    		sContent = "发布或搜集联系方式";
	    		break;
	    	case 3:
	    		sContent = "宣传其他网站或活动";
	    		break;
	    	case 4:
	    		sContent = "骂人、寻衅滋事";
	    		break;
	    	case 5:
	    		sContent = sNeiRong;
	    		break;
	    	}
	    	// A new task is created each time because an AsyncTask instance can run only once; the
	    	// 0 argument is not read.
	    	AddJuBao taskAddJuBao = new AddJuBao();
			taskAddJuBao.execute(0);
	    }
		
	}
	

	class AddJuBao extends AsyncTask<Integer, Integer, Integer> {
		// 方法2：onPostExecute(Result result) 
		// 执行线程任务后更新UI，由UI线程执行    result 对应异步任务执行后返回结果
		@Override
		protected void onPostExecute(Integer result) {
			// -1 means the request or parsing failed, -2 can only come from the server reply, and
			// any other value shows a dialog whose OK closes this screen.
			closeProgress();
			super.onPostExecute(result);
			if(result == -1)
			{
				Toast.makeText(JuBao.this, "添加失败，请稍后再试", Toast.LENGTH_LONG).show();
			}
			else if(result == -2)
			{
				Toast.makeText(JuBao.this, "举报内容不能为空", Toast.LENGTH_LONG).show();
			}
			else
			{
				new AlertDialog.Builder(JuBao.this)  
				.setTitle("提示")  
				.setMessage("感谢您的举报，我们会尽快处理")  
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
			       @Override  
			       public void onClick(DialogInterface dialog, int which) {  
			       finish();
			       }  
				}).show(); 
			}
		}

		// 方法1：onPreExecute()    此方法会在执行任务开启前调用
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			iMyUserID = OperatePreference.getIntPreference("userid", 0);
			super.onPreExecute();
		}

		// 方法3：doInBackground(Param... params)
		// 后台执行，比较耗时的操作都可以放在这里。注意这里不能来更新UI。要想更新UI，需要调用这个方法：publishProgress(Progress... progress)  params 对应异步任务启动时传入的参数
		@Override
		protected Integer doInBackground(Integer... params) {
			// Returns 0 without a request, and onPostExecute treats 0 as success.
			if(iUserID == 0)
			{
				return 0;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("userid", String.valueOf(iMyUserID));
			map.put("jubaouserid", String.valueOf(iUserID));
			map.put("feedback", sContent);
			map.put("bankuaiId", String.valueOf(bankuaiId));
			map.put("themeId", String.valueOf(themeId));
			map.put("commentId", String.valueOf(commentId));
			try {
				// Sends the fields as a UTF-8 form POST; the reply body is expected to be a bare
				// integer.
				InputStream is = CUtility.getInputStreamByPost("http://www.service.example/mob/HandleData.aspx?type=101", map, "UTF-8");
				byte[] data = CUtility.readStream(is);
				// A non-numeric body throws NumberFormatException, which the catch turns into -1.
				int iID = Integer.parseInt(new String(data));
				return iID;
			}
			catch (Exception e)
			{
				return -1;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean blnReturn = true;
		
		// Back closes the screen directly and reports the key as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			blnReturn =super.onKeyDown(keyCode, event);
		}
		
		return blnReturn;
	}


}
