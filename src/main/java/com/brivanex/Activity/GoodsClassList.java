/*
 * Shows four category tabs over a horizontally scrolling strip, with a WebView that loads a
 * bundled page for the selected tab. onCreate builds the tabs and attaches the change listener,
 * then clicks the tab saved in preferences. That click loads the tab's page, slides the underline
 * cursor and scrolls the strip. Pages call back through the bridge to open the bargain list or a
 * title list, or to change an item's selected state. The two selection calls go through background
 * tasks that contact the server and, on success, tell the page to update itself.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;
import com.brivanex.widget.SyncHorizontalScrollView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GoodsClassList extends BaseActivity {
    private LayoutInflater mInflater;
    private SyncHorizontalScrollView mhsv;
    private RelativeLayout rl_scroll;
    private ImageView main_iv_left;
    private ImageView main_iv_right;
    private RadioGroup tab_content;
    private RelativeLayout rl_content;
    private WebView myWebView;
    private ImageView cursor;

    private WebView myWebView_YongPin;

    private int cursorWidth;
    private int mCurrentCheckedRadioLeft;

    private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
    private String[] rb_pageStr = new String[]{"备孕", "孕期", "产后", "宝宝"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_classlist);
        setBarTitle("孕妇用品");
        setGoBackButton();
        // Credentials are read without checking the login state. userid defaults to 0, which makes
        // both selection tasks skip the request and report failure.
        iUserID = OperatePreference.getIntPreference("userid", 0);
        sPassword = OperatePreference.getStringPreference("password", "");
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        init();
        setListener();

        myWebView_YongPin = (WebView) findViewById(R.id.myWebView_yongpin);
        setWebViewSetting(myWebView_YongPin);
        myWebView_YongPin.addJavascriptInterface(new JSInterface(this), "BGM");
        myWebView_YongPin.loadUrl("file:///android_asset/App/yongpin/YongPinClass281.html");

        myWebView = (WebView) findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

        // The stored value is treated as one-based and clamped at 0: a stored 3 selects index 2,
        // and the default 0 becomes -1 and then 0. setListener must already have run, so that
        // performClick fires the listener that loads the tab's page.
        int iCheckedNO = OperatePreference.getIntPreference(
                "yongpin_checkedno", 0);
        iCheckedNO = iCheckedNO - 1;
        if (iCheckedNO < 0)
            iCheckedNO = 0;
        tab_content.getChildAt(iCheckedNO).performClick();
    }

    @Override
    public void goBack() {
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab and the cursor take one quarter of the screen width, so on a 1080 px display
        // each is 270 px and the four tabs span one screen width.
        cursorWidth = dm.widthPixels / 4;// 一个tab页面的宽度=总宽度/4

        mInflater = LayoutInflater.from(this);
        mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
        rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
        tab_content = (RadioGroup) findViewById(R.id.tab_content);
        cursor = (ImageView) findViewById(R.id.cursor);
        main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
        main_iv_right = (ImageView) findViewById(R.id.main_iv_right);

        ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();

        cursor_Params.width = cursorWidth;// 初始化滑动下标的宽
        cursor.setLayoutParams(cursor_Params);

        mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);// 设置一些参数方便滚动

        // initTabContent must run first because initTabValue reads the buttons it puts into
        // rb_pages.
        initTabContent();
        initTabValue();
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
    }

    /**
     * 切换标签时加载对应页面并移动下标
     */
    private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // checkedId doubles as the tab index because initTabContent sets each button's id to
            // its position. Ids 0 to 3 map to pages 281 to 284, and any other id loads nothing.
            if (myWebView_YongPin != null) {
                switch (checkedId) {
                    case 0:
                        myWebView_YongPin.loadUrl("file:///android_asset/App/yongpin/YongPinClass281.html");
                        break;
                    case 1:
                        myWebView_YongPin.loadUrl("file:///android_asset/App/yongpin/YongPinClass282.html");
                        break;
                    case 2:
                        myWebView_YongPin.loadUrl("file:///android_asset/App/yongpin/YongPinClass283.html");
                        break;
                    case 3:
                        myWebView_YongPin.loadUrl("file:///android_asset/App/yongpin/YongPinClass284.html");
                        break;
                    default:
                        break;
                }
            }

            try {
                if (tab_content != null
                        && tab_content.getChildCount() > 0
                        && tab_content.getChildAt(checkedId) != null) {

                    // The cursor slides from the previous tab's left edge to the new one over 100
                    // ms. setFillAfter keeps it drawn at the end, since the animation does not
                    // move the view itself. When this runs from onCreate, layout has not happened
                    // yet, so these left edges read 0.
                    TranslateAnimation animation = new TranslateAnimation(
                            mCurrentCheckedRadioLeft, ((RadioButton) tab_content
                            .getChildAt(checkedId)).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());

                    animation.setDuration(100);
                    animation.setFillAfter(true);

                    cursor.startAnimation(animation);

                    // This is stored so that the next switch starts its slide from this tab.
                    mCurrentCheckedRadioLeft = ((RadioButton) tab_content
                            .getChildAt(checkedId)).getLeft();

                    // Tabs 0 and 1 give an offsetX of 0, and later tabs give their own left edge.
                    // The strip then scrolls to that value minus the third tab's left edge. If the
                    // tabs sit side by side at 270 px, tab 3 targets 810 - 540 = 270, tab 2
                    // targets 0, and tabs 0 and 1 target -540.
                    int offsetX = 0;
                    if (checkedId > 1) {
                        offsetX = ((RadioButton) tab_content
                                .getChildAt(checkedId)).getLeft();
                    }
                    mhsv.smoothScrollTo(offsetX
                                    - ((RadioButton) tab_content.getChildAt(2)).getLeft(),
                            0);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * 初始化头部的页面
     */
    private void initTabContent() {
        for (int i = 0; i < rb_pageStr.length; i++) {
            // The buttons are inflated without a parent, so their layout params are set here: a
            // quarter of the screen wide and filling the strip's height.
            RadioButton radioButton = (RadioButton) mInflater.inflate(
                    R.layout.homepage_tabgroup_item, null);
            radioButton.setId(i);
            radioButton.setText(rb_pageStr[i]);
            radioButton.setBackgroundColor(getResources().getColor(
                    R.color.white));
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth,
                    ViewGroup.LayoutParams.FILL_PARENT));
            rb_pages.add(radioButton);
        }
    }

    private void initTabValue() {

        // Clearing the group first lets this method run again. Re-adding a button that still has a
        // parent would throw.
        tab_content.removeAllViews();

        for (int i = 0; i < rb_pageStr.length; i++) {
            rb_pages.get(i).setText(rb_pageStr[i]);
            tab_content.addView(rb_pages.get(i));
        }
    }

    int iUserID;
    String sPassword;

    public class JSInterface extends JSInterfaceBase {
        public JSInterface(Activity a) {
            super(a);
        }

        @JavascriptInterface
        public void gotoBaiCai() {
            Intent intent = new Intent(GoodsClassList.this, GoodsBaiCai.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToTitleList(final int _classID, final int IsHasChild, final String title) {
            Intent intent = new Intent(GoodsClassList.this, GoodsTitleList.class);
            intent.putExtra("ClassID", _classID);
            intent.putExtra("IsHasChild", IsHasChild);
            intent.putExtra("ClassName", title);
            startActivity(intent);
        }

        /**
         * setSelected and setNotSelected store the id in the shared field iContentID. Their tasks
         * read that field rather than a parameter, both for the request and for the call back into
         * the page, so the id used is whichever one was stored last.
         */
        @JavascriptInterface
        public void setSelected(int contentid) {
            iContentID = contentid;
            taskSetSelected task = new taskSetSelected();
            task.execute(0);
        }

        @JavascriptInterface
        public void setNotSelected(int contentid) {
            iContentID = contentid;
            taskSetNotSelected task = new taskSetNotSelected();
            task.execute(0);
        }
    }

    int iContentID;

    /**
     * Sends type=2 with the user id, password and iContentID, and parses the reply body as an
     * integer. A reply of 1 calls setNotSelected in the page, -1 reports a login problem and 0
     * reports failure. No user id, a network error or a non-numeric reply also yields 0. Any other
     * number only closes the dialog.
     */
    class taskSetNotSelected extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            try {
                if (iUserID > 0) {
                    String sssurl = "http://www.shop-app.example/mob/QingDan.aspx?type=2&UserID=";
                    sssurl += iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8")
                            + "&ContentID=" + iContentID;
                    String sResult = CUtility.sendGetRequestAndGet(sssurl);
                    iResult = Integer.parseInt(sResult);
                }

            } catch (Exception ex) {
                iResult = 0;
            }

            return iResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgress();
            super.onPostExecute(result);

            if (result == 0)
                Toast.makeText(GoodsClassList.this, "修改失败", Toast.LENGTH_LONG)
                        .show();
            else if (result == -1) {
                Toast.makeText(GoodsClassList.this,
                        "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG).show();
            } else if (result == 1)
                myWebView_YongPin.loadUrl("javascript:setNotSelected(" + iContentID
                        + ")");
        }

        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
    }

    /**
     * Follows the same flow as taskSetNotSelected, but sends type=1 and calls the page's
     * setSelected on a reply of 1.
     */
    class taskSetSelected extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            try {
                if (iUserID > 0) {
                    String sssurl = "http://www.shop-app.example/mob/QingDan.aspx?type=1&UserID=";
                    sssurl += iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8")
                            + "&ContentID=" + iContentID;
                    String sResult = CUtility.sendGetRequestAndGet(sssurl);
                    iResult = Integer.parseInt(sResult);
                }

            } catch (Exception ex) {
                iResult = 0;
            }

            return iResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgress();
            super.onPostExecute(result);

            if (result == 0)
                Toast.makeText(GoodsClassList.this, "修改失败", Toast.LENGTH_LONG)
                        .show();
            else if (result == -1) {
                Toast.makeText(GoodsClassList.this,
                        "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG).show();
            } else if (result == 1)
                myWebView_YongPin.loadUrl("javascript:setSelected(" + iContentID + ")");
        }

        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle;
        // Back finishes the screen instead of returning to earlier tab pages.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handle = true;
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }
}
