/*
 * Shows a friend-follow message list from a bundled HTML page in a WebView, calling the page's
 * init with the logged-in user id after each page load. The page reaches native code through the
 * JSInterface exposed as BGM, which can reload the page, close the screen or open another user's
 * profile screen. The mark-read button runs SetIsRead, which sends a request with mokuaiId=5 and
 * re-runs init when the server answers 1.
 */
package com.valnelor.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import com.brivanex.Activity.OtherUserCenter;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class MessageGuanZhuList extends BaseActivity {
    WebView myWebView;
    int iCommentID=0;
    int iUserID=0;
    String sUrl="";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_message);

        setBarTitle("好友关注");
        iUserID = OperatePreference.getIntPreference("userid", 0);
        setGoBackButton();

        myWebView = (WebView) findViewById(R.id.myWebview_userindex_content);
        this.setWebViewSetting(myWebView);
        // The page's scripts reach JSInterface under the global name BGM.
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

        sUrl="file:///android_asset/App/UserCenter/MessageHaoYouList.html";
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            // Asset links load in this view. Other non-null links are handed to an ACTION_VIEW
            // app, and nothing happens if none is installed. Returning true means the WebView
            // never follows a link by itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("file:///android_asset/")) {
                    myWebView.loadUrl(url);
                } else if (url != null) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                    }
                }
                return true;
            }
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Runs for each finished page, because init only exists once the page has loaded;
                // with iUserID 57 the script is javascript:init(57).
                myWebView.loadUrl("javascript:init("+iUserID+")");
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                closeProgress();
                // Closes any progress dialog and swaps the failed page for the bundled error page.
                view.loadUrl("file:///android_asset/404.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        Button btnSetRead = (Button) findViewById(R.id.btnSetRead);
        btnSetRead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetIsRead task = new SetIsRead();
                // SetIsRead ignores the argument 0.
                task.execute(0);
            }
        });

    }

    /**
     * Runs the mark-read request off the UI thread. onPreExecute shows progress and refreshes
     * iUserID, doInBackground returns the server's number or 0, and onPostExecute closes progress
     * and reports the result.
     */
    class SetIsRead extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int iID=0;
            // An id of 0 means nobody is logged in, so 0 is returned without a request and the
            // failure toast follows.
            if(iUserID==0) {
                iID=0;
            } else {
                String urlPath = "http://www.service.example/mob/json/USER/NewGetMessage.aspx?type=6&mokuaiId=5&UserID="+iUserID;
                try {
                    String result = CUtility.sendGetRequestAndGet(urlPath);
                    // Success requires the body to parse to exactly 1. A network error, or a body
                    // such as "ok", throws and becomes 0.
                    iID=Integer.parseInt(result);
                } catch (Exception e) {
                    iID=0;
                }
            }
            return iID;
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgress();
            super.onPostExecute(result);
            int iID = result;
            if(iID==1) {
                Toast.makeText(MessageGuanZhuList.this,"已经全部设置为已读",Toast.LENGTH_LONG).show();
                // On success the list is refreshed in place by re-running init rather than
                // reloading the page.
                myWebView.loadUrl("javascript:init("+iUserID+");");
            } else {
                Toast.makeText(MessageGuanZhuList.this,"设置失败，请稍后重试",Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            // Read again on the UI thread just before the request, so a login change since
            // onCreate is picked up.
            iUserID = OperatePreference.getIntPreference("userid", 0);
            super.onPreExecute();
        }

    }

    @Override
    public void goBack() {
        finish();
    }
    //监听Android的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back finishes the screen and consumes the key instead of stepping back through the
            // WebView's history.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JSInterface extends JSInterfaceBase{
        public JSInterface(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void reloadUrl() {
            // Reloads the list page from sUrl, after which onPageFinished calls init again.
            myWebView.loadUrl(sUrl);
        }

        @JavascriptInterface
        public void goBack() {
            finish();
        }
        /**
         * Called from the page with a user's id and name, which are passed to OtherUserCenter as
         * the UserID and UserName extras.
         */
        @JavascriptInterface
        public void gotootherusercenter(int userid,String username) {
            Intent intent = new Intent(MessageGuanZhuList.this,OtherUserCenter.class);
            intent.putExtra("UserID",userid);
            intent.putExtra("UserName",username);
            startActivity(intent);
        }

    }
}
