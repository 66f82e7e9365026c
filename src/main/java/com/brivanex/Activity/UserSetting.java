/*
 * Shows a settings page in a WebView. The IsBabyInfo extra selects the page: 0 for the main
 * settings, 1 for the baby settings, 2 for the about page. Page script calls the "BGM" bridge to
 * open individual setting screens, clear messages, log out or show static pages. Setting screens
 * are started with request code 1, and when one returns result code 1, refreshPage pushes the
 * stored name, email and baby info back into the page. For the main page, onPageFinished and
 * onResume also push the app version and the visibility of the lock panel. Logout confirms first,
 * then clears the stored login and lock preferences along with JPush notifications and the alias.
 */
package com.brivanex.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.setting.SettingBabyBirthday;
import com.valnelor.setting.SettingBabySex;
import com.valnelor.setting.SettingHeight;
import com.valnelor.setting.SettingLockList;
import com.valnelor.setting.SettingPassword;
import com.valnelor.setting.SettingUserName;
import com.valnelor.setting.SettingWeight;
import com.valnelor.setting.SettingXiaoMing;
import com.valnelor.setting.SettingYuChanQi;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.config.OperatePreference;

public class UserSetting extends BaseActivity   {
    int iCommentID = 0;
    
    /**
     * Holds the page chosen in onCreate. It is the base URL for openLink, and reloadUrl loads it
     * again.
     */
    String sUrl = "";
    int iUserID = 0;
    /**
     * Values other than 1 and 2 load the main page. Only 0, though, gets the version info and lock
     * panel updates.
     */
    int iIsBabyInfo = 0;
    
    WebView myWebView;
    
    /**
     * Filled from the package manager in onCreate. If that lookup throws, the code becomes 260 and
     * the name stays empty.
     */
    int iNowVerSionCode = 0;
    String sNowVersionName = "";

    String sUserName;
    String sYCQ;
    
    String sEmail;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userindex_content);

        setBarTitle("设置");

        iIsBabyInfo = getIntent().getIntExtra("IsBabyInfo", 0);
        
        Button btnSetReadButton = (Button)findViewById(R.id.btnSetRead);
        // The null check lets a layout without this button still work.
        if(btnSetReadButton!=null)
        {
        	btnSetReadButton.setVisibility(View.GONE);
        }
        
        //获取用户信息
        iUserID = OperatePreference.getIntPreference("userid", 0);
        sUserName = OperatePreference.getStringPreference("username", "");
        sYCQ =OperatePreference.getStringPreference("yuchanqi", "点击设置");
        sEmail  = OperatePreference.getStringPreference("email", "");

        // A stored due date of 1970-1-1 is shown as a fixed status label instead of as a date.
        if(sYCQ.equals("1970-1-1"))
        {
        	sYCQ = "备孕中";
        }
        
        setGoBackButton();


        myWebView = (WebView)findViewById(R.id.myWebview_userindex_content);
        setWebViewSetting(myWebView); 
        // Unlike the bridge in the user-center list, this one has no base class and takes no
        // activity.
        myWebView.addJavascriptInterface( new JSInterface(),"BGM");

        sUrl = "file:///android_asset/App/UserSetting/UserSetting.html";
        if(iIsBabyInfo==1)
        {
            sUrl ="file:///android_asset/App/UserSetting/UserSetting_baby.html";
        }
        else if(iIsBabyInfo==2)
        {
            sUrl ="file:///android_asset/App/UserSetting/UserSetting_about.html";
        }
        
        myWebView.loadUrl(sUrl);
        try {
			this.iNowVerSionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			this.sNowVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			
		} catch (Exception e) {
			
			this.iNowVerSionCode = 260;
			
		}
        
       myWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(myWebView, sUrl, url);
                return true;
            };

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                // Only the main page (0) gets the version info and the lock panel. This handler
                // can show the panel but never hides it; onResume handles both states.
                if(iIsBabyInfo==0)
                {
                	// With version code 260 and name "2.6.0", this runs
                	// javascript:getUpdateInfo(260,'2.6.0').
                	myWebView.loadUrl("javascript:getUpdateInfo("+iNowVerSionCode+",'"+sNowVersionName+"')");
                	
                	int iLock1 = OperatePreference.getIntPreference("lock1", 0);
                	if(iLock1==1)
                	{
                		myWebView.loadUrl("javascript:$('#divKaiQi').show();");
                	}
                }
                
                // Runs for all three page variants, so the name, email and baby info are pushed
                // after every load.
                refreshPage();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
             
            }
        });
        

     }

    
    public void goBack(){
        finish();
    }
    
    

	public class JSInterface {
    	   @JavascriptInterface
           public void reloadUrl(){
               // WebView calls must run on the UI thread, and bridge methods arrive on another
               // thread.
               UserSetting.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       myWebView.loadUrl(sUrl);
                   }
               });
           }
    	   
           @JavascriptInterface
           public void goBack(){
               finish();
           }
           
           @JavascriptInterface
           public void gotoSettingUserName() {
               Intent intent = new Intent(UserSetting.this, SettingUserName.class);
               // Request code 1 is the one onActivityResult checks, so the page refreshes when
               // this screen returns result code 1.
               startActivityForResult(intent, 1);
           }
           
           
           @JavascriptInterface
           public void gotoSettingYCQ() {
               Intent intent = new Intent(UserSetting.this, SettingYuChanQi.class);
               startActivityForResult(intent, 1);
           }
           
           @JavascriptInterface
           public void gotoSettingBirthday() {
               Intent intent = new Intent(UserSetting.this, SettingBabyBirthday.class);
               startActivityForResult(intent,1);
           }
           
           @JavascriptInterface
           public void gotoSettingSex() {
               Intent intent = new Intent(UserSetting.this, SettingBabySex.class);
               startActivityForResult(intent,1);
           }
           
           
           @JavascriptInterface
           public void gotoSettingXiaoMing(String xiaoming) {
               Intent intent = new Intent(UserSetting.this, SettingXiaoMing.class);
               intent.putExtra("XiaoMing", xiaoming);
               startActivityForResult(intent,1);
           }
           
           @JavascriptInterface
           public void gotoSettingWeight() {
               Intent intent = new Intent(UserSetting.this, SettingWeight.class);
               startActivityForResult(intent,1);
           }
           
           @JavascriptInterface
           public void gotoSettingHeight() {
               Intent intent = new Intent(UserSetting.this, SettingHeight.class);
               startActivityForResult(intent,1);
           }
           
           
           @JavascriptInterface
           public void gotoSettingPassword() {
               Intent intent = new Intent(UserSetting.this, SettingPassword.class);
               // Started without a request code, so returning from the password screen does not
               // refresh the page.
               startActivity(intent);
           }
           
           
           @JavascriptInterface
           public void gotoClearMessage() {
        	   clearMessage ctask = new clearMessage();
        		ctask.execute(0);
           }
           
           @JavascriptInterface
           public void gotoUpdate() {
        	   Uri uri = Uri.parse("http://3g.site.example");
        	   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	   startActivity(intent);
           }
           
           @JavascriptInterface
           public void showAbout(int type) {

        	   String  sLocalHtml = "file:///android_asset/App/";
        	   String sTitle =  "";
           	if (type == 1) {
                   sLocalHtml += "AboutUs.html";
                   sTitle = "关于我们";
               } else if (type == 2) {
                   sLocalHtml += "ShenMing.html";
                   sTitle = "免责声明";
               }  
           	
			// The URL and title reach PageBrowser through preferences rather than intent extras,
			// so they must be written before startActivity.
			OperatePreference.EditStringPreference("pagebrowser_url",
					sLocalHtml);
			OperatePreference.EditStringPreference("pagebrowser_title",
					sTitle);
           	Intent intent = new Intent(UserSetting.this,
					PageBrowser.class);
			startActivity(intent);
           }
           
           @JavascriptInterface
           public void logout()
           {
        	   gotoLogout glogout = new gotoLogout();
        	   glogout.execute(0);
           }
           
           @JavascriptInterface
          public void gotoSetLock()
           {
        	   Intent intent = new Intent(UserSetting.this, SettingLockList.class);
               startActivity(intent);
           }

           
       }
    
    /**
     * doInBackground only returns 1. The real work happens in onPostExecute on the UI thread,
     * which shows the confirmation dialog.
     */
    class gotoLogout extends AsyncTask<Integer, Integer, Integer> {
		
		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}
		
		protected void onPostExecute(Integer result) {
			
			
			new AlertDialog.Builder(UserSetting.this).setTitle("提示")
			.setMessage("确定退出吗？")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					//清除掉本地缓存的通知
					JPushInterface.clearLocalNotifications(UserSetting.this);
					  //删除别名
			        JPushInterface.setAlias(UserSetting.this,"",null);

					// Resetting userid to 0 makes clearMessage skip its request afterwards. The
					// lock1, lock2 and lock4 flags are reset as well before the screen closes.
					OperatePreference.EditIntPreference("loginstate",0);
					OperatePreference.EditStringPreference("email",  "");
					OperatePreference.EditStringPreference("password",  "");
					OperatePreference.EditStringPreference("username",  "");
					OperatePreference.EditIntPreference("userid",  0);
					
					OperatePreference.EditIntPreference("lock2",  0);
					OperatePreference.EditIntPreference("lock1",  0);
		        	OperatePreference.EditIntPreference("lock4",  0);
					finish();
				}
			}).show();
		}

		@Override
		protected void onPreExecute() {
			iUserID = OperatePreference.getIntPreference("userid", 0);
			
			super.onPreExecute();
		}
	}
    
    //清除消息
  	class clearMessage extends AsyncTask<Integer, Integer, Integer> {

  		@Override
  		protected Integer doInBackground(Integer... params) {

  			int iState = -1;
  			try {

  				// Only a user ID of exactly 0 counts as logged out here, which is narrower than
  				// the greater-than-zero check in the delete tasks.
  				if (iUserID == 0) {
  					iState = 0;
  				} else {
  					String ssState = CUtility
  							.sendGetRequestAndGet("http://www.site.example/mob/user/user.aspx?type=103&UserID="
  									+ iUserID);
  					// Non-numeric responses and request errors fall into the catch and become 0.
  					iState = Integer.parseInt(ssState);
  				}

  			} catch (Exception ex) {
  				iState = 0;
  			}

  			return iState;
  		}

  		@Override
  		protected void onPostExecute(Integer result) {

  			closeProgress();

  			super.onPostExecute(result);

  			int iState = result;
  			// Only 1 counts as success, so 0, -100 or any other code shows the failure toast.
  			if (iState == 1) {
  				
  				Toast.makeText(UserSetting.this, "清除成功", Toast.LENGTH_LONG)
  						.show();
  			} else {
  				
  				Toast.makeText(UserSetting.this, "清除失败", Toast.LENGTH_LONG)
  						.show();
  			}

  		}

  		@Override
  		protected void onPreExecute() {

  			showProgress("正在提交数据... ");

  			// Re-reads the user ID on the UI thread before doInBackground reads the field.
  			iUserID = OperatePreference.getIntPreference("userid", 0);
  			super.onPreExecute();
  		}
  	}
    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data){
  	 // Only result code 1 triggers a refresh. The standard RESULT_OK is -1 and RESULT_CANCELED is
  	 // 0, so a screen that finishes with either of those leaves the page unchanged.
  	 if(resultCode == 1){
            switch(requestCode){
                    case 1:
                    	refreshPage();
                   break;
            }
	}
    	
	super.onActivityResult(requestCode, resultCode, data);
}
   
   
    @Override
   protected void onResume() {
    	super.onResume();

    	 // Runs on every resume, including the return from the lock list screen. The else branch
    	 // hides the panel once lock1 is no longer 1.
    	 if(iIsBabyInfo==0)
         {
         	myWebView.loadUrl("javascript:getUpdateInfo("+iNowVerSionCode+",'"+sNowVersionName+"')");
         	
         	int iLock1 = OperatePreference.getIntPreference("lock1", 0);
         	if(iLock1==1)
         	{
         		myWebView.loadUrl("javascript:$('#divKaiQi').show();");
         	}
         	else
         	{
         		myWebView.loadUrl("javascript:$('#divKaiQi').hide();");
         	}
         }
    	    
	}
   
   
    /**
     * Re-reads the name and email each time, because the setting screens may have changed them in
     * preferences.
     */
    public void refreshPage(){
    	
    	sUserName = OperatePreference.getStringPreference("username", "");
        sEmail  = OperatePreference.getStringPreference("email", "");
        // Both values are escaped, since they are placed inside single-quoted JS strings; a name
        // like O'Neil becomes O\'Neil.
        myWebView.loadUrl("javascript:$('#divUserName').html('"+escapeJs(sUserName)+"')");
        myWebView.loadUrl("javascript:setEmail('"+escapeJs(sEmail)+"');");
    	
    	// The user ID is passed to getBabyInfo as a quoted string, not as a number.
    	myWebView.loadUrl("javascript:getBabyInfo('"+iUserID+"');");
  
    }

    // 转义后放入单引号包围的JS字符串
    private static String escapeJs(String s) {
        // Returning null makes the caller's concatenation insert the text null between the quotes.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, a\'b becomes a\\\'b.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the settings screen and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
