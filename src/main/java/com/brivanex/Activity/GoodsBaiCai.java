/*
 * Shows a bundled daily bargain list in a WebView. Links inside the page load in the same WebView.
 * The page opens a product through the bridge method gotoBaiCai, which builds that product's
 * server URL and starts the browser screen.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class GoodsBaiCai  extends BaseActivity {
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        setBarTitle("每日白菜价");

        setGoBackButton();
        myWebView = (WebView) findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        myWebView.loadUrl("file:///android_asset/App/baicai/BaiCaiList.html");

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                myWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });
    }

    public class JSInterface extends JSInterfaceBase {
        public JSInterface(Activity a) {
            super(a);
        }

        /**
         * 跳转到商品详细页面
         */
        @JavascriptInterface
        public void gotoBaiCai(final int gID) {
            // The product id is appended as GoodsID, so 42 gives a URL ending in
            // gotoBaiCai.aspx?GoodsID=42. The URL is handed over through the htmlurl1 preference
            // rather than the intent, so it has to be saved before the activity starts.
            String sUrlString = "http://www.shop-app.example/mob/App/android/Data/BaiCai/gotoBaiCai.aspx?GoodsID=" + gID;
            OperatePreference.EditStringPreference("htmlurl1", sUrlString);
            Intent intent = new Intent(GoodsBaiCai.this, PageBrowserNew.class);
            intent.putExtra("ShowAD", 0);
            startActivity(intent);
        }
    }

    @Override
    public void goBack() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // Back finishes the screen without stepping through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }
}
