/*
 * Shows a bundled comment page in a WebView and links it to the app. onCreate reads the stored
 * login and two ids from the intent, loads the page, and after each finished load passes them to
 * the page's init function. The page calls back through the bridge object named BGM to toggle a
 * progress dialog or open another user's profile.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class Comment  extends BaseActivity {
    WebView myWebView;

    int iMokuaiId = 1;
    int iThemeId = 1;

    int iUserId = 0;
    String sPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        setBarTitle("评论列表");

        // Only a login state of exactly 1 loads credentials. Otherwise iUserId stays 0 and
        // sPassword stays null, which the init call below renders as the text null inside the
        // quotes.
        if (OperatePreference.getIntPreference("loginstate", 0) == 1) {
            iUserId = OperatePreference.getIntPreference("userid", 0);
            sPassword = OperatePreference.getStringPreference("password", "");
        }

        // These extras default to 0 when absent, and they always replace the field defaults of 1.
        iMokuaiId = getIntent().getIntExtra("MoKuaiId", 0);
        iThemeId = getIntent().getIntExtra("ThemeId", 0);

        setGoBackButton();
        myWebView = (WebView) findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        myWebView.loadUrl("file:///android_asset/App/Comment/Comment.html");

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link goes through openLink with this page as the base. Returning true
                // keeps the WebView from loading the URL itself.
                openLink(myWebView, "file:///android_asset/App/Comment/Comment.html", url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This runs after every load, so pages reached through openLink also get init. The
                // arguments go user id, quoted password, theme id, then module id. With user 12,
                // theme 5 and module 3, the call is init(12, password in quotes, 5, 3).
                myWebView.loadUrl("javascript:init(" + iUserId + ",'"
                        + sPassword + "'," + iThemeId + "," + iMokuaiId
                        + ");");
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
    }

    public class JSInterface extends JSInterfaceBase {
        public JSInterface(Activity a) {
            super(a);
        }

        @JavascriptInterface
        public void showProgress() {
            // Bridge calls arrive off the UI thread, so only the flag is set here. The dialog
            // itself changes in the task's onPostExecute, which runs on the UI thread.
            iShowProgress = 1;
            taskBgMethod m =new taskBgMethod();
            m.execute(0);
        }

        @JavascriptInterface
        public void hideProgress() {
            iShowProgress = 0;
            taskBgMethod m =new taskBgMethod();
            m.execute(0);
        }

        @JavascriptInterface
        public void gotoOtherUserCenter(int userid, String username, int commentId) {
            Intent intent = new Intent(Comment.this, OtherUserCenter.class);
            intent.putExtra("UserID", userid);
            intent.putExtra("UserName", username);

            intent.putExtra("bankuaiId", iMokuaiId);
            intent.putExtra("themeId", iThemeId);
            intent.putExtra("commentId", commentId);

            startActivity(intent);
        }

    }

    @Override
    public void goBack() {
        this.finish();
    }

    int iShowProgress = 0;

    /**
     * doInBackground only returns its argument, and the task just moves the dialog change onto the
     * UI thread. onPostExecute reads iShowProgress when it runs, not when the task started, so a
     * show followed quickly by a hide can leave both tasks closing the dialog.
     */
    class taskBgMethod extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (iShowProgress == 0)
                closeProgress();
            else
                showProgress("正在加载...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // Back closes the screen outright rather than stepping back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }
}
