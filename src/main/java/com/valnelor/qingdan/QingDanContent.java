/*
 * Shows one of the signed-in user's own lists in a WebView page loaded from the app assets. Page
 * script calls back into native code through the BGM bridge to tick, delete or add items and to
 * open a category list. Each change starts an AsyncTask that sends a GET request with the stored
 * user id and password and parses the reply as an integer. On success the task patches the page by
 * running JavaScript. Item id and tick state pass from the bridge to the tasks through the
 * activity fields _BookContentId and _IsSelected, so a task reads whatever the last bridge call
 * stored.
 */
package com.valnelor.qingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.brivanex.Activity.GoodsTitleList;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class QingDanContent extends BaseActivity {
    WebView myWebView;
    String sUrl = "";
    /**
     * Book id from the launching intent, 0 when the extra is missing; it is passed to init on the
     * page and sent back to the caller in goBack.
     */
    int iBookId = 0;
    int iAuthorUserId;
    /**
     * Stays 0 unless the stored login state is 1. Every task here skips its request while this is
     * not above 0, so a guest always gets result 0.
     */
    int iUserID;
    String sPassword;
    Button btnTongBu;
    /**
     * Written by the bridge methods and read later on the AsyncTask worker thread. _IsSelected
     * holds the state the page reported until SetSelectedTask flips it.
     */
    int _BookContentId,_IsSelected;

    /** Called when the activity is first created. */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qingdan_content);
        int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
		// Login state 0 means logged out and 1 logged in; any other value leaves iUserID at its
		// default 0.
		if(iLoginState==0)
		{
			 iUserID=0;
		}
		else if(iLoginState==1)
		{
			iUserID = OperatePreference.getIntPreference("userid",0);
		}

        iBookId = getIntent().getIntExtra("BookId",0);
        iAuthorUserId = getIntent().getIntExtra("AuthorUserID",0);
        setBarTitle(getIntent().getStringExtra("BookName"));
        setGoBackButton();

        myWebView = (WebView) findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        // Registered before the first loadUrl, since an interface added with
        // addJavascriptInterface only shows up in pages loaded after the call.
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

        sUrl = "file:///android_asset/App/QingDan/Content.html";
        myWebView.loadUrl(sUrl);
        // Returning true from shouldOverrideUrlLoading keeps the WebView from navigating by
        // itself; openLink decides what to do with the link, given the base page sUrl.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(myWebView, sUrl, url);
                return true;
            }

            //加载完成后执行
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs the page's own init with the book id, then updateNO to refresh the counter,
                // each time a page finishes loading.
                myWebView.loadUrl("javascript:init(" + iBookId + ");updateNO();");
            }
        });

        btnTongBu = (Button)findViewById(R.id.btnTongBuQingDan);
        btnTongBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Asks for confirmation first. Only the positive button starts tongbuTask; the
                // negative one just closes the dialog.
                new AlertDialog.Builder(QingDanContent.this)
                        .setTitle("提示")
                        .setMessage("自动勾选已备项目")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tongbuTask task = new tongbuTask();
                                        task.execute(0);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 together with requestCode 1001, the code gotoAddNewItem uses, rebuilds
        // the list. Every other result just falls through to the base class.
        switch (resultCode)
        {
            case 1:
                switch(requestCode)
                {
                    case 1001:
                        myWebView.loadUrl("javascript:init(" + iBookId + ");updateNO();");
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void goBack(){
        // Returns result code 1 with the book id so the caller can refresh that book.
        Intent intent = new Intent();
        intent.putExtra("BookId", iBookId);
        setResult(1,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes without setResult, so the caller gets RESULT_CANCELED and no
        // BookId, unlike the toolbar path through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Page script calls these methods on a WebView background thread, not the UI thread. They
     * start tasks or activities and share state with them through the activity fields.
     */
    public class JSInterface extends JSInterfaceBase{

        public JSInterface(Activity activity)
        {
            super(activity);
        }

        @JavascriptInterface
        public void gotoAddNewItem(){
            // Login state is read again on each call, so a login made after onCreate is seen here.
            int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
            if (iLoginState == 0) {
                iUserID = 0;
                sendMsg("请先登录");
            }
            else if (iLoginState == 1)
            {
                iUserID = OperatePreference.getIntPreference("userid", 0);
                Intent intent = new Intent(QingDanContent.this, QingDanAddItem.class);
                intent.putExtra("BookId", iBookId);
                // Request code 1001 is matched in onActivityResult, which reloads the list when
                // the add screen returns result 1.
                startActivityForResult(intent, 1001);
            }
        }
        /**
         * 标志已选/未选
         * @param bookcontentid 用户清单中某一项的ID
         * @param isselected 当前的勾选状态
         */
        @JavascriptInterface
        public void setReady(int bookcontentid, int isselected){
            // Stored before the login check so SetSelectedTask can read them; isselected is the
            // state before the toggle.
            _BookContentId = bookcontentid;
            _IsSelected = isselected;
            int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
            if (iLoginState == 0) {
                iUserID = 0;
                sendMsg("请先登录");
            }
            else if (iLoginState == 1)
            {
                iUserID = OperatePreference.getIntPreference("userid", 0);
                sPassword = OperatePreference.getStringPreference("password", "");
                SetSelectedTask task = new SetSelectedTask();
                task.execute(0);
            }
        }
        /**
         * 删除某项
         * @param bookcontentid 用户清单中某一项的ID
         */
        @JavascriptInterface
        public void DeleteByBookContentID(int bookcontentid){
            // No login check here. The delete task uses iUserID from onCreate or the last bridge
            // call and returns 0 while it is not above 0.
            _BookContentId = bookcontentid;
            deleteBookContentTask task = new deleteBookContentTask();
            task.execute(0);
        }

        @JavascriptInterface//里面的参数就是页面链接中带过来的参数
        public void goToTitleList(int ClassID,int IsHasChild,String ClassName){
            Intent intent = new Intent(QingDanContent.this, GoodsTitleList.class);
            intent.putExtra("ClassID", ClassID);
            intent.putExtra("IsHasChild",IsHasChild);
            intent.putExtra("ClassName", ClassName);
            QingDanContent.this.startActivity(intent);
        }
    }

    /*切换清单项的勾选状态*/
    class SetSelectedTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgress();
            super.onPostExecute(result);
            // 0 also covers a skipped request, a failed request or a reply that does not parse.
            // Values other than 0 and 1 change nothing on the page.
            if (result == 0) {
                Toast.makeText(QingDanContent.this, "修改失败", Toast.LENGTH_LONG).show();
            } else if (result == 1) {
                // _IsSelected already holds the flipped value here, so 0 shows the unticked image
                // and any other value the ticked one.
                if(_IsSelected==0)
                {
                    myWebView.loadUrl("javascript:$('#li" + _BookContentId + " a img').attr('src','gou_no_bt.png');");
                }
                else
                {
                    myWebView.loadUrl("javascript:$('#li" + _BookContentId + " a img').attr('src','gou_bt.png');");
                }
                myWebView.loadUrl("javascript:updateNO();");
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            // Any exception, including a failed request or a reply that is not a bare integer, is
            // caught and leaves iResult at 0.
            try {
                if (iUserID > 0) {
                    // Flips the stored state before sending, so the server gets the new state. For
                    // example, a page value of 0 sends IsSelected=1, and onPostExecute then shows
                    // gou_bt.png.
                    if(_IsSelected==0)
                    {
                        _IsSelected = 1;
                    }
                    else
                    {
                        _IsSelected = 0;
                    }
                    sPassword = OperatePreference.getStringPreference("password", "");
                    // The password is read fresh from preferences and URL-encoded as UTF-8; the
                    // other parameters are ints and go in as they are.
                    String sssUrlString = "http://api.shoplist.example/mob/QingDan.aspx?type=106&UserID=" + iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8") + "&BookContentID=" + _BookContentId + "&IsSelected=" + _IsSelected;
                    String sResult = CUtility.sendGetRequestAndGet(sssUrlString);
                    iResult = Integer.parseInt(sResult);
                }
            } catch (Exception ex) {

            }
            return iResult;
        }
    }

    /*删除清单中某一项*/
    class deleteBookContentTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgress();
            if (result == 0) {
                Toast.makeText(QingDanContent.this, "删除失败",
                        Toast.LENGTH_LONG).show();
            } else if (result == 1) {
                // Removes the item's li element by its id and refreshes the counter without
                // rebuilding the whole list.
                myWebView.loadUrl("javascript:$('#li" + _BookContentId + "').remove();updateNO();");
            }
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            try {
                sPassword = OperatePreference.getStringPreference("password", "");
                if (iUserID > 0) {
                    // This request carries both the item id and the book id, together with the
                    // user id and password.
                    String ssState = CUtility.sendGetRequestAndGet("http://api.shoplist.example/mob/QingDan.aspx?type=107&UserID="
                            + iUserID + "&bookcontentid=" + _BookContentId + "&bookid=" + iBookId + "&Password=" + URLEncoder.encode(sPassword, "UTF-8"));
                    iResult = Integer.parseInt(ssState);
                }

            } catch (Exception ex) {
            }
            return iResult;
        }
    }

    /*自动勾选已备项目*/
    class tongbuTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgress();
            // -1 shows a message asking to log out and in again, and 0 shows a short failure
            // toast. 1 reruns the page's init so newly ticked items appear.
            if (result == -1) {
                sendMsg("登录信息出错，请退出后重新登录");
            } else if (result == 0) {
                Toast.makeText(QingDanContent.this, "删除失败",
                        Toast.LENGTH_SHORT).show();
            } else if (result == 1) {
                myWebView.loadUrl("javascript:init(" + iBookId + ");updateNO();");
            }
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            try {
                sPassword = OperatePreference.getStringPreference("password", "");
                if (iUserID > 0) {
                    // Unlike the toggle request, no item id is sent; the request names only the
                    // user and the book.
                    String ssState = CUtility.sendGetRequestAndGet("http://api.shoplist.example/mob/QingDan.aspx?type=113&UserID="
                            + iUserID + "&Password=" + URLEncoder.encode(sPassword, "UTF-8") + "&BookId=" + iBookId);
                    iResult = Integer.parseInt(ssState);
                }

            } catch (Exception ex) {
            }
            return iResult;
        }
    }
}
