/*
 * Shows one user's photo wall from a bundled asset page and, when the viewer is that same user,
 * offers an edit mode for deleting photos. After each load the page receives the viewed user ID
 * via init. It calls back through the BGM bridge to open photo details, set the bar title from the
 * user name, or request deletion. Deletion passes through a confirmation dialog, then a background
 * request whose numeric reply decides the toast and whether the photo's list item is removed from
 * the page. Edit mode is a 0/1 flag that the button toggles together with the page's delete
 * buttons.
 */
package com.brivanex.Activity;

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
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class TopicPhotoUser extends BaseActivity {
	//Web加载
	WebView myWebView;
	Button btnEdit;
	//网页地址
    String sUrl = "";
    /**
     * The user whose photos are shown, from the UserID extra; 0 when absent.
     */
    int iUserID = 0;
    int iIsEdit = 0;	//是否编辑
    int iMyUserID = 0;	//当前用户ID
    String sUserNameBar = "";	//用户昵称
    /**
     * Set by delImg before the dialog appears and read later by deleteImgTask, so it holds the
     * photo most recently chosen for deletion.
     */
    int iDeleteImgID = 0;	//删除图片ID
    /** Called when the activity is first created. */
	@SuppressLint("JavascriptInterface") 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_photo_user);
        
        //获取上一页面传来的参数
        iUserID = getIntent().getIntExtra("UserID", 0);
        
        iMyUserID = OperatePreference.getIntPreference("userid", 0);
        
        //设置标题
        setBarTitle("Ta的照片墙");
        
        //设置返回按钮
        setGoBackButton();
        
        //添加广告
        addAd();
        
        //加载控件
        myWebView = (WebView)findViewById(R.id.myWebView);

        //设置WebView
        setWebViewSetting(myWebView);
        
        //加载JS插件
        myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
        
        sUrl = "file:///android_asset/App/photo/ImageListUser.html";
        
        //加载URL
        myWebView.loadUrl(sUrl);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(myWebView, sUrl, url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	// Runs after every finished load, reloads included, so the page is given the
            	// viewed user ID each time.
            	myWebView.loadUrl("javascript:init(" + iUserID + ");");
            }
        });
        btnEdit = (Button)findViewById(R.id.btnEdit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag holds only 0 or 1 here; each click swaps it, the button label and the
				// page's delete-button visibility together.
				if(iIsEdit == 0){
					iIsEdit = 1;
					btnEdit.setText("取消");
					//叫网页显示删除按钮
					myWebView.loadUrl("javascript:showDel();");
				}else if(iIsEdit == 1){
					iIsEdit = 0;
					btnEdit.setText("编辑");
					//叫网页隐藏删除按钮
					myWebView.loadUrl("javascript:hideDel();");
				}
			}
		});
        // The edit button shows only when the stored ID equals the viewed ID; when neither is set,
        // both are 0 and the button is shown as well.
        if(iMyUserID == iUserID){
        	btnEdit.setVisibility(View.VISIBLE);
        }else{
        	btnEdit.setVisibility(View.GONE);
        }
    }
    
    //返回
    public void goBack(){
    	this.finish();
    }
    
    //处理Back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		//Back事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity activity) {
			super(activity);
		}
		
		//重新加载页面
		@JavascriptInterface
		public void reloadUrl(){
			TopicPhotoUser.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		//进入照片详情
		@JavascriptInterface
		public void gotoDetails(String ImageID){
			Intent intent = new Intent(TopicPhotoUser.this, TopicPhotoDetails.class);
			intent.putExtra("ImageID", ImageID);
    		startActivity(intent);
		}
		//设置标题
		@JavascriptInterface
		public void setUserName(String username){
			// An empty name leaves the title unchanged; a null name passes this check, because
			// equals called on the literal returns false for null.
			if(!"".equals(username)){
				sUserNameBar = username;
				// The task does no background work and sets the title in onPostExecute on the UI
				// thread, since bridge calls arrive off that thread.
				taskSetBarTitle task = new taskSetBarTitle();
				task.execute(0);
			}
		}
		//删除照片
		@JavascriptInterface
		public void delImg(final int imgid){
			// The dialog must be built on the UI thread, so the whole prompt is posted there;
			// imgid is final so the Runnable can capture it.
			TopicPhotoUser.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iDeleteImgID = imgid;
					//是否要删除
					new AlertDialog.Builder(TopicPhotoUser.this)
					.setTitle("提示")
		            .setMessage("确定删除吗？")
		            .setPositiveButton("确定",new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog,int i){
		                	//执行提交
		            		deleteImgTask task = new deleteImgTask();
		            		task.execute(0);
		                }
		            })
		            .setNegativeButton("取消", new DialogInterface.OnClickListener(){
		                public void onClick(DialogInterface dialog, int which) {
		            }
		            }).show();
				}
			});
		}
		
	}
	
	//删除照片提交请求
	class deleteImgTask extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int iState = 0;
			try{
				//获取保存的密码
				String sPassword = OperatePreference.getStringPreference("password", "");
				
				// The guard checks the viewed user's ID, while the request sends iMyUserID; with
				// no viewed ID the task returns 0 without a request.
				if(iUserID<=0){
					iState = 0;
				}else{
					//进行远程提交
					String ssState = CUtility.sendGetRequestAndGet("http://www.photoapp.example/mob/image.aspx?type=5&UserID="+iMyUserID+"&ImageID="+iDeleteImgID+"&Password="+URLEncoder.encode(sPassword, "UTF-8"));
					// The reply is parsed without trimming; text parseInt cannot read ends in the
					// catch and yields 0.
					iState = Integer.parseInt(ssState);
				}
				
			}catch(Exception e){
				iState = 0;
			}
			
			return iState;
		}
		
		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			//关闭等待框
			closeProgress();
		
			// 0 means failure, -100 a login problem and 1 success; any other code closes the
			// progress dialog without a message.
			if(result == 0){
				Toast.makeText(TopicPhotoUser.this, "删除失败", Toast.LENGTH_LONG).show();
			}else if(result == -100){
				Toast.makeText(TopicPhotoUser.this, "您的登录信息有问题，请退出后重新登录", Toast.LENGTH_LONG).show();
			}else if(result == 1){
				Toast.makeText(TopicPhotoUser.this, "删除成功", Toast.LENGTH_LONG).show();
				//叫网页删除li
				myWebView.loadUrl("javascript:$('#li"+iDeleteImgID+"').remove();");
			}
			
			super.onPostExecute(result);
		}

	}
	class taskSetBarTitle extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
				
			// Returns the 0 passed to execute; the title update happens in onPostExecute.
			return params[0];
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			setBarTitle(sUserNameBar);
		}
	}
}
