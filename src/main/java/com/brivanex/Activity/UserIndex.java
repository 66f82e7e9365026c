/*
 * Shows the user's personal center as a bundled HTML page in a WebView, or a logged-out page when
 * the stored login state is 0, and links the page's "BGM" JavaScript calls to native screens.
 * Login state and user id are read again from OperatePreference at each lifecycle step, so changes
 * made by other screens are picked up on resume. Once a page finishes loading for a logged-in
 * user, injected JavaScript initializes it with the user id. Deleting a topic goes through a
 * confirm dialog, then deleteTopicTask sends a GET request and, on success, removes the topic's
 * item from the page.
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
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.riji.ImportImages;
import com.valnelor.setting.SettingUserInfo;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class UserIndex extends  BaseActivity {
    WebView myWebView ;
    int iUserID=0;
    /**
     * Mirrors the "loginstate" preference. onCreate treats any nonzero value as logged in, while
     * onPageFinished and onResume act only on 1.
     */
    int iLoginState=0;
    /**
     * Starts at 1 and is cleared by the first finished page. onResume uses it to skip reloading
     * before any page has loaded, which covers the onResume that follows onCreate.
     */
    int iIsFirstOpen=1;
    /**
     * Carries the topic chosen in gotoDelete to deleteTopicTask, which takes no topic as a
     * parameter but needs it for the request and for the removed element's id.
     */
    int iDeleteTopicID=0;
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userindex);
        String sUserName = OperatePreference.getStringPreference("username", "");
        setBarTitle(sUserName);
        setGoBackButton();
        myWebView = (WebView) findViewById(R.id.myWebview_userindex);
        setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(UserIndex.this), "BGM");
        iLoginState = OperatePreference.getIntPreference("loginstate", 0);
        if (iLoginState == 0) {
            myWebView.loadUrl("file:///android_asset/App/LoginState0.html");

        } else {
            iUserID = OperatePreference.getIntPreference("userid", 0);
            myWebView.loadUrl("file:///android_asset/App/UserCenter/MyUserCenter.html");
        }

        myWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "showpic:" links are swallowed without navigation
                if(url.contains("showpic:"))
                {
                }
                else
                {
                    // Every non-"showpic:" link is handed to the inherited openLink together with
                    // the user center address, and true is always returned, so the WebView never
                    // navigates on its own.
                    openLink(myWebView, "file:///android_asset/App/UserCenter/MyUserCenter.html", url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                iIsFirstOpen = 0;
                // Passing true also drops cached disk files. This runs after every finished load,
                // not only the first.
                view.clearCache(true);
                // Only a logged-in state of 1 initializes the page: init gets the user id re-read
                // from preferences, then getUserInfo, getNextPage and getNewMessageNum run in that
                // order. This fires for whichever page just finished, including the 404 page.
                if (iLoginState == 1) {
                    iUserID = OperatePreference.getIntPreference("userid", 0);
                    myWebView.loadUrl("javascript:init(" + iUserID + ");getUserInfo();getNextPage();getNewMessageNum();");
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Swaps the failing page for the bundled 404 page before calling super. That
                // page's own load later triggers onPageFinished as well.
                view.loadUrl("file:///android_asset/404.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    /**
     * When logged in and a page has already loaded, the user center only has its message count
     * refreshed, and any other page is replaced by the user center. When logged out, the
     * logged-out page is always loaded, so right after onCreate it is requested twice.
     */
    protected void onResume() {
        super.onResume();
        iLoginState = OperatePreference.getIntPreference("loginstate", 0);
        if (iLoginState == 1) {
            if (iIsFirstOpen == 0) {
                // This is an exact string comparison, so a user center address with a query or
                // fragment counts as a different page and triggers a full reload.
                if(myWebView.getUrl().equals("file:///android_asset/App/UserCenter/MyUserCenter.html"))
                {
                    myWebView.loadUrl("javascript:getNewMessageNum();");
                }
                else
                {
                    myWebView.loadUrl("file:///android_asset/App/UserCenter/MyUserCenter.html");
                }
            }
        } else {

            myWebView.loadUrl("file:///android_asset/App/LoginState0.html");
        }
    }
    @Override
    public void  goBack()
    {
        finish();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish() ;
        }
        else
        {result = super.onKeyDown(keyCode, event);}

        return result;
    }

    /**
     * Bridge methods are called off the UI thread. The methods that touch the WebView or show
     * dialogs post their work with runOnUiThread, while the rest only start activities.
     */
    public class JSInterface extends JSInterfaceBase {
        public  JSInterface(Activity activity)
        {
            super(activity);
        }
        @JavascriptInterface
        public void reloadUrl()
        {
            UserIndex.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This local shadows the field, so the field iLoginState keeps its earlier
                    // value until the next onResume.
                    int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
                    if (iLoginState == 0) {
                        myWebView.loadUrl("file:///android_asset/App/LoginState0.html");
                    } else {
                        iUserID = OperatePreference.getIntPreference("userid", 0);
                        myWebView.loadUrl("file:///android_asset/App/UserCenter/MyUserCenter.html");
                    }
                }
            });
        }
        @JavascriptInterface
        public void gotoRiJi()
        {
            UserIndex.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
                    if (iLoginState == 0) {
                        // Logged out: the dialog only informs, and its button does nothing beyond
                        // closing it.
                        new AlertDialog.Builder(UserIndex.this).setTitle("提示").setMessage("登录信息出错，请退出后重新登录！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
                    }
                    else
                    {
                        Intent intent = new Intent(UserIndex.this, ImportImages.class);
                        startActivity(intent);
                    }
                }
            });
        }
        @JavascriptInterface
        public void gotoTopic(int topicid,int orderindex)
        {
            Intent intent = new Intent(UserIndex.this, TopicContent.class);
            intent.putExtra("TopicID", topicid);
            intent.putExtra("OrderIndex", orderindex);
            startActivity(intent);
        }
        @JavascriptInterface
        public void gotoChangeFigure()
        {
            Intent intent = new Intent(UserIndex.this, SettingUserInfo.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void gotoLogin()
        {
            // Sets "userindex_loginsuccess" to 0 before opening Login. gotoRegister does the same
            // and differs only by the Register extra set to 1.
            OperatePreference.EditIntPreference("userindex_loginsuccess", 0);
            Intent intent = new Intent(UserIndex.this, Login.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void gotoRegister()
        {
            OperatePreference.EditIntPreference("userindex_loginsuccess", 0);
            Intent intent = new Intent(UserIndex.this, Login.class);
            intent.putExtra("Register", 1);
            startActivity(intent);
        }
        @JavascriptInterface
        public void goToContent(int iTopicID)
        {

            Intent intent = new Intent(UserIndex.this, TopicContent.class);
            intent.putExtra("TopicID", iTopicID);
            startActivity(intent);

        }
        @JavascriptInterface
        public void gotoMyMessage()
        {
            // gotoMyMessage and gotoMyTopic both start UserIndexContent with no extras, so they
            // open the same screen in the same way.
            Intent intent = new Intent(UserIndex.this, UserIndexContent.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void gotoMyTopic()
        {
            Intent intent = new Intent(UserIndex.this, UserIndexContent.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void gotoSetting()
        {
            Intent intent = new Intent(UserIndex.this, UserSetting.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void gotoAbout()
        {
            Intent intent = new Intent(UserIndex.this,UserSetting.class);
            // The IsBabyInfo extra of 2 is the only difference from gotoSetting, which opens
            // UserSetting without it.
            intent.putExtra("IsBabyInfo",2);
            startActivity(intent);

        }
        @JavascriptInterface
        public void gotoOtherUserCenter(int userid,String username)
        {
            Intent intent = new Intent(UserIndex.this, OtherUserCenter.class);
            intent.putExtra("UserID", userid);
            intent.putExtra("UserName", username);
            startActivity(intent);
        }
        @JavascriptInterface
        public void gotoShaiDan(int goodsid)
        {
            Intent intent = new Intent(UserIndex.this, ShaiDanDetail.class);
            intent.putExtra("GoodsID", goodsid);
            startActivity(intent);

        }
        @JavascriptInterface
        public void gotoDelete(final int topicid)
        {
            UserIndex.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only one pending topic id is kept. Each gotoDelete call overwrites it, and
                    // the task reads it when it runs.
                    iDeleteTopicID = topicid;
                    new AlertDialog.Builder(UserIndex.this).setTitle("提示").setMessage("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 确认按钮事件
                            deleteTopicTask task = new deleteTopicTask();
                            // The argument 0 is never read by doInBackground.
                            task.execute(0);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 取消按钮事件
                                }
                            }
                    ).show();
                }
            });
        }


        @JavascriptInterface
        public void PhotoListUser()
        {
            Intent intent = new Intent(UserIndex.this, TopicPhotoUser.class);
            // Sends the field iUserID, which is refreshed by onPageFinished, reloadUrl and the
            // delete task. It stays 0 if the activity was created logged out and no page has
            // loaded since logging in.
            intent.putExtra("UserID", iUserID);
            startActivity(intent);
        }

    }
    /**
     * onPreExecute shows a progress message, doInBackground returns the server's integer reply,
     * and onPostExecute closes the progress message and reports the result.
     */
    class deleteTopicTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int iDeleteSuccess=0;
            try {

                // Re-read here so the request uses the current account. An id of 0 or less skips
                // the request and returns 0.
                iUserID = OperatePreference.getIntPreference("userid", 0);
                String sPassword = OperatePreference.getStringPreference("password", "");
                if (iUserID > 0) {
                    // Example: user 7 and topic 15 give ...type=1000&UserID=7&TopicID=15&Password=
                    // followed by the UTF-8 URL-encoded password, so characters such as & or
                    // spaces cannot split the query.
                    String sURL = "http://www.appserver.example/mob/topic.aspx?type=1000&UserID=" + iUserID+"&TopicID="+iDeleteTopicID +"&Password=" +URLEncoder.encode(sPassword, "UTF-8");
                    String ssState = CUtility.sendGetRequestAndGet(sURL);
                    // The response body must be a plain integer. A non-numeric reply, a network
                    // error or an encoding error falls into the catch and yields 0, the failure
                    // result.
                    iDeleteSuccess = Integer.parseInt(ssState);
                }
            } catch (Exception e) {
                iDeleteSuccess=0;
            }
            return iDeleteSuccess;
        }

        protected void onPostExecute(Integer result) {
            closeProgress();
            // Only 0, -100 and 1 produce a message. Any other integer shows nothing and leaves the
            // page unchanged.
            if (result==0) {
                Toast.makeText(UserIndex.this, "删除失败", Toast.LENGTH_LONG).show();

            } else if (result == -100) {
                Toast.makeText(UserIndex.this, "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG).show();
            } else if (result == 1) {
                Toast.makeText(UserIndex.this, "删除成功", Toast.LENGTH_LONG).show();
                // Uses the page's $ function to remove the element whose id is "li" plus the topic
                // id, for example #li15 for topic 15, then refreshes the user info.
                myWebView.loadUrl("javascript:$('#li" + iDeleteTopicID + "').remove();getUserInfo();");
            }
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
    }
}
