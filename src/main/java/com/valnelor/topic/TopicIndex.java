/*
 * Shows the bundled discussion home page from app assets in a WebView and turns the page's calls
 * on the "BGM" bridge into screen launches. Link clicks inside the page go through isAssetUrl:
 * packaged asset pages stay in the same WebView, and anything else goes to an outside app through
 * openExternally. Bridge methods that touch the WebView or show dialogs post their work to the UI
 * thread first. The back key asks for confirmation and ends the whole process while iIsIndex is 1.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.OtherUserCenter;
import com.brivanex.Activity.Rank;
import com.brivanex.Activity.ShaiDan;
import com.brivanex.Activity.ShaiDanDetail;
import com.brivanex.Activity.TopicContent;
import com.brivanex.Activity.TopicJingPin;
import com.brivanex.Activity.TopicPhoto;
import com.brivanex.Activity.TopicTong;
import com.brivanex.Activity.TopicTongDi;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class TopicIndex extends BaseActivity  {
	
	WebView myWebView;
	

	Button btnRefresh;

	RelativeLayout rlTop;
	
	/**
	 * Page loaded in onCreate; reloadUrl reloads whatever this holds.
	 */
	String sUrl="";
	/**
	 * Chooses the back-key branch: 1 shows the exit dialog, and any other value calls goBack,
	 * which sets it back to 1.
	 */
	int iIsIndex=1;
	/**
	 * Copy of the "loginstate" preference, re-read each time gotoOtherPage takes case 5 or 6; 0
	 * means not logged in.
	 */
	int iLoginState=0;
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_index);
		setBarTitle("交流区");
		myWebView = (WebView) findViewById(R.id.myWebView);
				
		rlTop=(RelativeLayout)findViewById(R.id.rlTop);
		rlTop.setVisibility(View.GONE);
		

		setWebViewSetting(myWebView);
		
        // JSInterface那个类对象映射到JS的BGM变量了（第二个参数），第一个参数是该类导出的方法
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl="file:///android_asset/App/topic/jiaoliu.html";
		myWebView.loadUrl(sUrl);	
		
		myWebView.setWebViewClient(new WebViewClient() 
		{ 								       
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (isAssetUrl(url))
				{
					myWebView.loadUrl(url); 
				}
				else
				{
					openExternally(url);
				}
				// Returning true in both branches stops the WebView from navigating on its own, so
				// every link goes through the choice above.
				return true;
			} 				
			
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
			}
		});		

		btnRefresh=(Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{		
				Animation animation=AnimationUtils.loadAnimation(TopicIndex.this, R.anim.rotate_btn);
				btnRefresh.startAnimation(animation);
				myWebView.loadUrl("file:///android_asset/App/topic/jiaoliu.html");
			}
		});
	} 	
	
	public  class JSInterface extends JSInterfaceBase
	{  
		public JSInterface(Activity activity) 
		{  
			super(activity);  
		} 

		@JavascriptInterface
		public void reloadUrl()
		{
			// WebView methods must run on the UI thread, so the reload is posted there.
			TopicIndex.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		//跳转进入内容分类
		@JavascriptInterface
		public void gotoContent(int iTopicID)
		{
			Intent intent =new Intent(TopicIndex.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void gotoOtherPage(final int itype)
		{
			TopicIndex.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent=null;
					// Codes 1 to 4 open a screen unconditionally, 5 and 6 first check the login
					// preference, and any other code does nothing.
					switch(itype)
					{
						case 1:
							intent =new Intent(TopicIndex.this, Rank.class);
							startActivity(intent);
							break;
						case 2:
							intent =new Intent(TopicIndex.this, TopicPhoto.class);
							startActivity(intent);
							break;
						case 3:
							intent =new Intent(TopicIndex.this, TopicJingPin.class);
							startActivity(intent);
							break;
						case 4:
							intent =new Intent(TopicIndex.this, ShaiDan.class);
							startActivity(intent);
							break;
						case 5://交流
							iLoginState=OperatePreference.getIntPreference("loginstate",0);
							// With loginstate 0 only an information dialog appears, and its OK
							// button does nothing; any nonzero value, not just 1, opens the
							// screen.
							if (iLoginState==0)
							{
								new AlertDialog.Builder(TopicIndex.this).setTitle("提示")
								.setMessage("请先登录并在用户中心的个人信息中设置状态")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {							        	
									}
								})							
								.show();
							}
							else
							{
								intent =new Intent(TopicIndex.this, TopicTong.class);
								startActivity(intent);
							}
							break;
						case 6://城市
							iLoginState=OperatePreference.getIntPreference("loginstate",0);
							if (iLoginState==0)
							{
								new AlertDialog.Builder(TopicIndex.this).setTitle("提示")
								.setMessage("请先登录并在用户中心的个人信息中设置所在地")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {							        	
									}
								})							
								.show();
							}
							else
							{
								intent =new Intent(TopicIndex.this, TopicTongDi.class);
								startActivity(intent);
							}
							break;			
					}	
				}
			});
		}
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid,String username,int commentId)
		{
			// Only userid and username come from the page; the extras bankuaiId, themeId and
			// commentId are the constants 3, 0 and 0.
			Intent intent =new Intent(TopicIndex.this, OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			intent.putExtra("bankuaiId", 3);
			intent.putExtra("themeId", 0);
			intent.putExtra("commentId", 0);
			startActivity(intent);
		}
		
		
		//跳转到商品详细信息
		@JavascriptInterface
		public void gotoGoods(int goodsid)
		{
			Intent intent =new Intent(TopicIndex.this, ShaiDanDetail.class);
			intent.putExtra("GoodsID", goodsid);
			startActivity(intent);
		}

		//跳转到话题列表
		@JavascriptInterface
		public void gotoTopicList()
		{
			Intent intent =new Intent(TopicIndex.this, TopicList.class);
			startActivity(intent);
		}

		//跳转到最热话题列表
		@JavascriptInterface
		public void gotoTopicListRT()
		{
			// OpenType 1 makes TopicList pass openType(1) to its page once loaded; without this
			// extra it reads 0.
			Intent intent =new Intent(TopicIndex.this, TopicList.class);
			intent.putExtra("OpenType",1);
			startActivity(intent);
		}
	}
	
	private boolean isAssetUrl(String url)
	{
		// Accepts only file-scheme URLs whose path starts with "/android_asset/" and has no "..",
		// so "/android_asset/../x" is refused; a URL with no path gives null and is refused too.
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}

	private void openExternally(String url)
	{
		try
		{
			// ACTION_VIEW lets the system choose an app; if none can handle the URL, the exception
			// is swallowed and the click has no effect.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception ex)
		{
		}
	}

	   @Override
	    public void goBack()
	   {
	    	 iIsIndex=1;		    	 		    	 	    	 
	   }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Returning true for the back key skips the system's default handling, so the activity
	        // is not closed; other keys get the base class result.
	        boolean result = true;
	        if (keyCode == KeyEvent.KEYCODE_BACK)
	        {
	        	if (iIsIndex==1)
	        	{
					new AlertDialog.Builder(this).setTitle("确定退出？")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							        	
							// Ends the entire app process, not just this activity.
							System.exit(0);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {						        	
						}
					})
					.show();
	        	}
	        	else
	        	{
	        		goBack();
	        	}
	        } 
	        else
	        {
	        	result=super.onKeyDown(keyCode, event);
	        }   
	        return result;
	    }

}
