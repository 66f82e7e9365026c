/*
 * Shows one of three user-center list pages bundled in the app's assets inside a WebView, chosen
 * by the "type" intent extra, and connects the page to native code through a JavaScript bridge
 * named "BGM". When a page finishes loading, it passes the stored user ID to the page's init
 * function and triggers the tab that matches the type. Page script calls the bridge to open
 * content, topics or other users' centers, or to ask for a topic or comment to be deleted. A
 * delete request stores the target ID in a field, asks for confirmation, and then runs an
 * AsyncTask that sends a GET request with the stored user ID and password. On success the task
 * removes the matching list item from the page.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class UserIndexInfoList extends BaseActivity   {
    /**
     * Read from preferences in onCreate and passed to the page's init; the delete tasks read it
     * again before each request.
     */
    int iUserID = 0;
    WebView myWebView;
    Button btnRefresh;
    /**
     * Selects both the page and the tab to trigger; only 1, 2 and 3 are handled.
     */
    int iType = 0;
   

    /**
     * Set on the UI thread just before the confirmation dialog opens, then read by the task both
     * in doInBackground and in onPostExecute. A newer request overwrites it, so a task uses
     * whichever ID was stored last.
     */
    int iDeleteTopicID = 0;
    int iDeleteCommentId = 0;
     
    @SuppressLint("JavascriptInterface")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userindex);

        iUserID = OperatePreference.getIntPreference("userid", 0);
        // A missing extra defaults to 1, which opens the favorites list.
        iType = getIntent().getIntExtra("type", 1);

        setGoBackButton();
        
        myWebView = (WebView)findViewById(R.id.myWebview_userindex);
        setWebViewSetting(myWebView); 
        // The methods of JSInterface become callable from page script as BGM.methodName.
        myWebView.addJavascriptInterface( new JSInterface(UserIndexInfoList.this),"BGM");

            String sUrl = "";

            // Any type other than 1 to 3 leaves sUrl empty and sets no title.
            switch(iType)
            {
                case 1:
                    setBarTitle("我的收藏");
                    sUrl = "file:///android_asset/App/UserCenter/MyUserCenterListShouCang.html";
                    break;
                case 2:
                    setBarTitle("我的好友");
                    sUrl="file:///android_asset/App/UserCenter/MyUserCenterListHaoYou.html";
                    break;
                case 3:
                    setBarTitle("我的话题");
                    sUrl ="file:///android_asset/App/UserCenter/MyUserCenterListHuaTi.html";
                    break;
            }

            myWebView.loadUrl(sUrl);
            // sUrl is reassigned in the switch, so this final copy is what the anonymous client
            // captures as the base URL for openLink.
            final String sPageUrl = sUrl;
          
            myWebView.setWebViewClient(new WebViewClient() {
                // Every navigation the page starts goes through openLink instead, and returning
                // true stops the WebView from loading the URL itself.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openLink(myWebView, sPageUrl, url);
                    return true;
                };

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The page must be initialised with the user ID before the tab trigger below
                    // runs, because both calls are made on every finished load.
                    myWebView.loadUrl("javascript:init(" + iUserID + ")");

                    switch(iType)
                    {
                        case 1:
                            myWebView.loadUrl("javascript:$('#btn301').click();getUserInfo();");
                            break;
                        case 2:
                            myWebView.loadUrl("javascript:$('#btnDongTai').click();getUserInfo();");
                            break;
                        case 3:
                            // The type 3 page switches tabs by firing a mui "tap" event instead of
                            // a jQuery click.
                            myWebView.loadUrl("javascript: mui.trigger($('#btnFabu').get(0), 'tap');getUserInfo();");
                            break;
                    }
              

                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                }

                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
                

            });
        

    }

    
    public void goBack(){
        finish();
    }
    
    /**
     * The back key closes the activity and consumes the event; every other key falls through to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

     /**
      * Bridge methods are called from a WebView background thread, not the UI thread, so anything
      * that touches views or dialogs is posted with runOnUiThread.
      */
     public class JSInterface  extends JSInterfaceBase
    {
         
         public JSInterface(Activity activity) {
			super(activity);
		}
        
        
         @JavascriptInterface
            public void gotoZSContent(int iContentID)
            {
                 Intent i = new Intent(UserIndexInfoList.this,ZhiShiContent.class);
                 i.putExtra("ContentID", iContentID);
                 startActivity(i);
            }
         @JavascriptInterface
         public void goToContent(int iTopicID)
         {
        	 Intent i = new Intent(UserIndexInfoList.this,TopicContent.class);
        	 i.putExtra("TopicID", iTopicID);
        	 startActivity(i);
         }
         @JavascriptInterface
         public void gotoTopic(int topicid,int orderindex)
         {
        	 Intent i = new Intent(UserIndexInfoList.this,TopicContent.class);
        	 i.putExtra("TopicID", topicid);
        	 // Unlike goToContent, this also passes the position within the topic and an
        	 // IsFromMessage flag of 1.
        	 i.putExtra("OrderIndex", orderindex);
        	 i.putExtra("IsFromMessage", 1);
        	 startActivity(i);
         }
         @JavascriptInterface
         public void gotoOtherUserCenter(int userid,String username)
         {
        	 Intent i = new Intent(UserIndexInfoList.this,OtherUserCenter.class);
        	 i.putExtra("UserID", userid);
        	 i.putExtra("UserName", username);
        	 startActivity(i);
         }
         @JavascriptInterface
         public void gotoDelete(final int topicid)
         {
        	 UserIndexInfoList.this.runOnUiThread(new Runnable() {
        		 @Override
        		 public void run() {
        			 // The ID must be stored before the task starts, because deleteTopicTask takes
        			 // no ID argument and reads this field instead.
        			 iDeleteTopicID = topicid;
        			 new AlertDialog.Builder(UserIndexInfoList.this).setTitle("提示")
        			.setMessage("确定删除吗？")
        			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

        				public void onClick(DialogInterface dialog, int which) {
        					// An AsyncTask instance can run only once, so each confirmation
        					// creates a new one; the argument 0 is ignored.
        					deleteTopicTask mytask = new deleteTopicTask();
        					mytask.execute(0);

        				}
        			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

        				public void onClick(DialogInterface dialog, int which) {

        				}
        			}).show();
        		 }
        	 });
         }
         
         
         @JavascriptInterface
         public void gotoDeleteComment(final int commentId)
         {
        	 UserIndexInfoList.this.runOnUiThread(new Runnable() {
        		 @Override
        		 public void run() {
        			 iDeleteCommentId = commentId;
        			 new AlertDialog.Builder(UserIndexInfoList.this).setTitle("提示")
        			.setMessage("确定删除吗？")
        			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

        				public void onClick(DialogInterface dialog, int which) {
        					deleteCommentTask mytask = new deleteCommentTask();
        					mytask.execute(0);

        				}
        			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

        				public void onClick(DialogInterface dialog, int which) {

        				}
        			}).show();
        		 }
        	 });
         }
    	
     }
     
     //删除话题
   	class deleteTopicTask extends AsyncTask<Integer, Integer, Integer> {

  		@Override
  		protected Integer doInBackground(Integer... params) {

  			// The -1 never reaches the caller, because every path below assigns iState.
  			int iState = -1;
  			try {

  				iUserID = OperatePreference.getIntPreference("userid", 0);
  				String sPassword = OperatePreference.getStringPreference("password", "");
  			 
  				// A user ID of 0 or less counts as a failure (0) and no request is sent.
  				if (iUserID >0) {
  		
  					String ssState = CUtility
  							.sendGetRequestAndGet("http://www.site.example/mob/topic.aspx?type=1000&UserID="
  									+ iUserID
  									+ "&TopicID="+iDeleteTopicID+"&Password="+URLEncoder.encode(sPassword, "UTF-8"));
  					// The response body must be plain integer text. A parse error, a network error
  					// or a URL-encoding error is caught and becomes 0.
  					iState = Integer.parseInt(ssState);
  				} else {
  					iState = 0;
  				}

  			} catch (Exception ex) {
  				iState = 0;
  			}

  			return iState;
  		}

  		@Override
  		protected void onPostExecute(Integer result) {
  			closeProgress();
  			// The codes are 0 for failure, -100 for invalid login data and 1 for success. Any
  			// other value closes the progress indicator and shows nothing.
  			if (result == 0) {
  				Toast.makeText(UserIndexInfoList.this, "删除失败", Toast.LENGTH_LONG)
  						.show();
  			}
  			else if(result==-100)
  			{
  				Toast.makeText(UserIndexInfoList.this, "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG)
						.show();
  			}
  			else if (result == 1) {
  				Toast.makeText(UserIndexInfoList.this, "删除成功", Toast.LENGTH_LONG).show();
  				// The item is found by the id "li" plus the topic ID, so topic 42 removes #li42.
  				// getUserInfo then reloads the user summary on the page.
  				myWebView.loadUrl("javascript:$('#li"+iDeleteTopicID+"').remove();getUserInfo();");
  			}
  			super.onPostExecute(result);
  		}

  		@Override
  		protected void onPreExecute() {

  			// This runs on the UI thread before doInBackground, and it is matched by closeProgress
  			// in onPostExecute.
  			showProgress("正在提交数据... ");
  			super.onPreExecute();
  		}
  	}

  	
  //删除评论
    class deleteCommentTask extends AsyncTask<Integer, Integer, Integer> {

 		@Override
 		protected Integer doInBackground(Integer... params) {

 			int iState = -1;
 			try {

 				// Same flow as deleteTopicTask, but it sends the comment ID stored by
 				// gotoDeleteComment.
 				iUserID = OperatePreference.getIntPreference("userid", 0);
 				String sPassword = OperatePreference.getStringPreference("password", "");
 			 
 				if (iUserID >0) {
 		
 					String ssState = CUtility
 							.sendGetRequestAndGet("http://www.site.example/mob/topic.aspx?type=1011&UserID="
 									+ iUserID
 									+ "&commentId="+iDeleteCommentId+"&Password="+URLEncoder.encode(sPassword, "UTF-8"));
 					iState = Integer.parseInt(ssState);
 				} else {
 					iState = 0;
 				}

 			} catch (Exception ex) {
 				iState = 0;
 			}

 			return iState;
 		}

 		@Override
 		protected void onPostExecute(Integer result) {
 			closeProgress();
 			if (result == 0) {
 				Toast.makeText(UserIndexInfoList.this, "删除失败", Toast.LENGTH_LONG)
 						.show();
 			}
 			else if(result==-100)
  			{
  				Toast.makeText(UserIndexInfoList.this, "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG)
						.show();
  			}
 			else if (result == 1) {
 				// A successful comment deletion shows no toast. It removes the element "li" plus
 				// the comment ID, the same id prefix that topic items use.
 				myWebView.loadUrl("javascript:$('#li"+iDeleteCommentId+"').remove();getUserInfo();");
 			}
 			super.onPostExecute(result);
 		}

 		@Override
 		protected void onPreExecute() {

 			showProgress("正在提交数据... ");
 			super.onPreExecute();
 		}
 	}
    
}
