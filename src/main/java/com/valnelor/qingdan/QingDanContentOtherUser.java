/*
 * Shows another user's list in a WebView page and lets page script, through the BGM bridge, copy
 * it into the current user's lists, like it, or open a category list. Once the page loads,
 * init(BookId) fills it. For a logged-in user, checkIsZanTask then asks the server whether the
 * list is already liked and sets the like button image to match. Copy and like each run an
 * AsyncTask that sends a GET request with the stored user id and password and reads an integer
 * reply, where 1 means success.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.GoodsTitleList;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class QingDanContentOtherUser extends BaseActivity {
    WebView myWebView;
    String sUrl = "";
    int iBookId;
    /**
     * 0 unless login state is 1. It decides whether the like check runs after a page load and
     * which user the copy and like requests name.
     */
    int iUserID;
    String sPassword;
    /**
     * Set only from checkIsZanTask's result.
     */
    int iIsZan = 0;//是否点过赞

    /** Called when the activity is first created. */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_webview);
        int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
		if(iLoginState==0)
		{
			 iUserID=0;
		}
		else if(iLoginState==1)
		{
			iUserID = OperatePreference.getIntPreference("userid",0);
		}

        iBookId = getIntent().getIntExtra("BookId", 0);
        setBarTitle(getIntent().getStringExtra("BookName"));
        setGoBackButton();

        myWebView = (WebView)findViewById(R.id.myWebView);
        setWebViewSetting(myWebView);
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

        sUrl = "file:///android_asset/App/QingDan/Content_Other.html";
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(myWebView, sUrl, url);
                return true;
            }

            //加载完成后执行
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The like check runs only when a user id above 0 was read in onCreate or by a
                // later bridge call.
                myWebView.loadUrl("javascript:init(" + iBookId + ");");
                if (iUserID > 0) {
                    checkIsZanTask task = new checkIsZanTask();
                    task.execute(0);
                }
            }
        });
    }

    @Override
    public void goBack(){
        // Finishes without setResult, so the caller receives no BookId from this screen.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge methods run on a WebView background thread; they read login state at call time and
     * start tasks that use the activity fields.
     */
    public class JSInterface extends JSInterfaceBase {

        public JSInterface(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void gotoCopy(){
            // The confirmation dialog is built inside runOnUiThread because bridge calls arrive
            // off the UI thread; the login state is read there too.
            QingDanContentOtherUser.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int iLoginState = OperatePreference.getIntPreference("loginstate",0);
                    if(iLoginState ==0)
                    {
                        iUserID = 0;
                        sendMsg("请先登录");
                    }
                    else if(iLoginState==1)
                    {
                        iUserID = OperatePreference.getIntPreference("userid",0);
                        new AlertDialog.Builder(QingDanContentOtherUser.this)
                                .setTitle("提示")
                                .setMessage("确定要复制到我的清单中吗？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // CopyTask does not check iUserID itself; it only
                                                // starts here after login state 1 has set it.
                                                CopyTask task = new CopyTask();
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
                }
            });
        }

        @JavascriptInterface
        public void gotoZan() {
            // Unlike gotoCopy, no dialog is shown; ZanTask starts straight from the bridge call
            // once login state is 1.
            final int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
            if (iLoginState == 0) {
                iUserID = 0;
				sendMsg("请先登录");
            } else if (iLoginState == 1) {
                iUserID = OperatePreference.getIntPreference("userid", 0);

                ZanTask task = new ZanTask();
                task.execute(0);
            }
        }

        @JavascriptInterface//里面的参数就是页面链接中带过来的参数
        public void goToTitleList(int ClassID,int IsHasChild,String ClassName){
            Intent intent = new Intent(QingDanContentOtherUser.this, GoodsTitleList.class);
            intent.putExtra("ClassID", ClassID);
            intent.putExtra("IsHasChild",IsHasChild);
            intent.putExtra("ClassName", ClassName);
            QingDanContentOtherUser.this.startActivity(intent);
        }
    }

    class CopyTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute(){
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Integer result){
            closeProgress();
            super.onPostExecute(result);
            // 0 also covers any exception caught in doInBackground; values other than 0 and 1 show
            // nothing.
            if(result==0){
                Toast.makeText(QingDanContentOtherUser.this, "复制失败",
                        Toast.LENGTH_LONG).show();
            }
            else if(result==1){
                sendMsg("复制成功");
            }
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult=0;
            try{
                sPassword = OperatePreference.getStringPreference("password", "");

                // Copies the book given by iBookId for the user in iUserID, sending the
                // URL-encoded password.
                String sCopyUrl="http://api.shoplist.example/mob/QingDan.aspx?type=108&UserId="+iUserID+"&Password="+URLEncoder.encode(sPassword, "UTF-8")+"&BookId="+iBookId;
                String sResult = CUtility.sendGetRequestAndGet(sCopyUrl);
                iResult = Integer.parseInt(sResult);
            }
            catch(Exception ex){

            }
            return iResult;
        }
    }

    class ZanTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute(){
            showProgress("正在提交数据... ");
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Integer result){
            closeProgress();
            super.onPostExecute(result);
            // Any 0 shows the already-liked toast, including failed requests and unparsable
            // replies, since doInBackground catches every exception and returns 0.
            if(result==0){
                Toast.makeText(QingDanContentOtherUser.this, "你已经点过赞",
                        Toast.LENGTH_SHORT).show();
            }
            else if(result==1){
                // 1 switches the button to the liked image, the same one checkIsZanTask shows for
                // 1.
                myWebView.loadUrl("javascript:$('#btnZan img').attr('src','zan_bt.png');");
            }
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult=0;
            try{
                sPassword = OperatePreference.getStringPreference("password", "");

                String sZanUrl="http://api.shoplist.example/mob/QingDan.aspx?type=109&UserId="+iUserID+"&Password="+URLEncoder.encode(sPassword, "UTF-8")+"&BookId="+iBookId;
                String sResult = CUtility.sendGetRequestAndGet(sZanUrl);
                iResult = Integer.parseInt(sResult);
            }
            catch(Exception ex){

            }
            return iResult;
        }
    }

    /*判断是否点赞*/
    class checkIsZanTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            int iResult = 0;
            try {
                if (iUserID > 0) {
                    // No password is sent for this check. The reply is trimmed before parsing, so
                    // surrounding whitespace or a trailing newline still parses.
                    String str = CUtility.sendGetRequestAndGet("http://api.shoplist.example/mob/QingDan.aspx?type=110&UserID="
                            + iUserID + "&bookid=" + iBookId);
                    iResult = Integer.parseInt(str.trim());
                }
            } catch (Exception e) {

            }
            return iResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	iIsZan=result;
        	// 0, which also covers a skipped or failed check, shows the not-liked image. Values
        	// other than 0 and 1 leave the button as the page drew it.
        	if(iIsZan==0)
        	{
        		myWebView.loadUrl("javascript:$('#btnZan img').attr('src','zan_bt1.png');");
        	}
        	else if(result==1)
        	{
        		myWebView.loadUrl("javascript:$('#btnZan img').attr('src','zan_bt.png');");
        	}
            super.onPostExecute(result);
        }
    }
}
