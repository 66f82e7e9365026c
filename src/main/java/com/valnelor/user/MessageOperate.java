/*
 * Shows a single notice page in a WebView, chosen by the TypeId intent extra, and after the page
 * loads passes it its data through mOutput.init. Type 1 loads one page and receives the logged-in
 * user id. Types 7, 8, 9, 12, 13 and 14 share a second page and receive the type plus the ThemeId
 * extra. Through the JSInterface exposed as BGM, the page can only close the screen.
 */
package com.valnelor.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class MessageOperate extends BaseActivity {
    WebView myWebView;
    /**
     * Notice type from the TypeId extra, defaulting to 1 when absent. It selects the title, the
     * page and the init arguments.
     */
    int _iType=1;
    int _iUserId=0;
    /**
     * ThemeId extra, 0 when absent; only the shared notice page receives it.
     */
    int _iThemeId=0;
    String _sUrl="";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_operate);
        _iType = getIntent().getIntExtra("TypeId",1);
        // Read once at creation; only the type 1 page receives it.
        _iUserId=OperatePreference.getIntPreference("userid",0);
        _iThemeId = getIntent().getIntExtra("ThemeId", 0);
        // Each type gets its own title. A TypeId other than 1, 7, 8, 9, 12, 13 or 14 leaves _sUrl
        // empty and the title unset, and onPageFinished then calls no init.
        if(_iType==1) {
            setBarTitle("审核圈子");
            _sUrl="file:///android_asset/App/UserCenter/MessageShenheQuanZi.html";
        } else if(_iType==7) {
            setBarTitle("恭喜成为管理员");
            _sUrl="file:///android_asset/App/UserCenter/MessageInfo.html";
        } else if(_iType==8) {
            setBarTitle("恭喜成为圈主");
            _sUrl = "file:///android_asset/App/UserCenter/MessageInfo.html";
        } else if(_iType==9) {
            setBarTitle("恭喜创建圈子成功");
            _sUrl = "file:///android_asset/App/UserCenter/MessageInfo.html";
        } else if(_iType==14) {
            setBarTitle("创建圈子失败");
            _sUrl = "file:///android_asset/App/UserCenter/MessageInfo.html";
        } else if(_iType==12 || _iType==13) {
            setBarTitle("撤职通知");
            _sUrl = "file:///android_asset/App/UserCenter/MessageInfo.html";
        }

        setGoBackButton();
        myWebView = (WebView)findViewById(R.id.myWebview);
        this.setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

        myWebView.loadUrl(_sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Asset links stay in this view, and other links go to an ACTION_VIEW app if one
                // exists. Returning true stops the WebView from navigating by itself.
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
                // Type 1 gets the user id. The other known types get the type plus the theme id as
                // a quoted string; for example, TypeId 8 with ThemeId 42 gives
                // javascript:mOutput.init(8,'42');.
                if(_iType==1) {
                    myWebView.loadUrl("javascript:mOutput.init("+ _iUserId +")");
                } else if(_iType==7 || _iType==8 || _iType==9 || _iType==14 || _iType==12 || _iType==13) {
                    myWebView.loadUrl("javascript:mOutput.init("+_iType+",'"+ _iThemeId +"');");
                }

            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the bundled error page in place of the failed one.
                view.loadUrl("file:///android_asset/404.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

    }

    @Override
    public void goBack() {
        finish();
    }

    //监听Android的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Back finishes the screen and consumes the key rather than stepping back through the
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
        /**
         * Lets the page close this screen the same way the back key does.
         */
        @JavascriptInterface
        public void goBack() {
            finish();
        }
    }
}
