/*
 * Shows one circle's page from a local HTML file in a WebView, using the theme id and name from
 * the launching Intent and the user id from preferences. After each page load it calls
 * mOutput.init with the user and theme ids. Page scripts call the BGM bridge to open topic,
 * profile, follower, edit and add-topic screens. Screens started for a result use request codes 1,
 * 2 and 9001, and when one returns result code 1, onActivityResult turns that code into the
 * matching page update.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.Activity.OtherUserCenter;
import com.brivanex.Activity.ShaiDanDetail;
import com.brivanex.Activity.TopicContent;
import com.brivanex.CPublic.ActionSheet;
import com.brivanex.CPublic.App;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class QuanZiContent extends BaseActivity {
	WebView myWebView;
	Button btnRefresh;
	ActionSheet menuView;

	String sUrl = "";
	int iLoginState = 0;
	/**
	 * Stays 0 when the launching Intent has no themeid extra, and is passed on unchanged to the
	 * screens opened from here.
	 */
	int _iThemeId = 0;
	int _iUserId = 0;
	String _sThemeName = "";
	
	@SuppressLint("JavascriptInterface") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_quanzicontent);	
		_iThemeId = getIntent().getIntExtra("themeid", 0);
		_sThemeName = getIntent().getStringExtra("themename");
		_iUserId= OperatePreference.getIntPreference("userid", 0);
		setBarTitle("交流区");	
		myWebView = (WebView)findViewById(R.id.myWebView);//初始化	
		app = new App(this);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl = "file:///android_asset/App/topic/QuanZiContent.html";
		myWebView.loadUrl(sUrl);//加载url
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(myWebView, sUrl, url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished fires after every load, including reloadUrl, so the page is
				// re-initialised each time. The ids are spliced in as bare numbers, for example
				// mOutput.init(5,12).
				myWebView.loadUrl("javascript:mOutput.init("+_iUserId+","+_iThemeId+")");
			}			
		});
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		// Refreshes through the page script instead of reloading the WebView, so init is not run
		// again.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(QuanZiContent.this, R.anim.rotate_btn);
				btnRefresh.startAnimation(animation);
				myWebView.loadUrl("javascript:mOutput.refresh();");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is acted on. Request 1 comes from EditTheme, 2 from gotoAddTopic and
		// 9001 from gotoContent, and each maps to a different page update.
		if (resultCode == 1) { 
			if (requestCode==1){
				myWebView.loadUrl("javascript:mOutput.refreshQuanZiInfo();");
			}
			else if (requestCode==2){
				myWebView.loadUrl("javascript:mOutput.refresh();");
			}
			else if (requestCode==9001){
				// Defaults to 0 when the topic screen returns no RemoveTopicId, and that 0 is
				// still passed to removeTopic.
				int iRemoveTopicId=data.getIntExtra("RemoveTopicId",0);
				myWebView.loadUrl("javascript:mOutput.removeTopic("+iRemoveTopicId+");");
			}
			
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity a){
			super(a);
		}
		
		@JavascriptInterface
		public void reloadUrl(){
			QuanZiContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}
		
		@JavascriptInterface
		public void gotoContent(int iTopicID){
			Intent intent = new Intent(QuanZiContent.this , TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			intent.putExtra("IsFromQuanZiContent", 1);
			startActivityForResult(intent,9001);
		}
		
		@JavascriptInterface
		public void showProgress() {
			showprogress();
		}
		
		@JavascriptInterface
		public void hideProgress() {
			QuanZiContent.this.closeProgress();
		}
		
		@JavascriptInterface
		public void gotoAddTopic(){
			Intent intent = new Intent(QuanZiContent.this , TopicAddNew.class);
			intent.putExtra("ThemeId", _iThemeId);
			intent.putExtra("ThemeName", _sThemeName);
			startActivityForResult(intent,2);
		}
		
		@JavascriptInterface
		public void gotoOtherUserCenter(int userid,String username,int commentId){			
			Intent intent = new Intent(QuanZiContent.this,OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			intent.putExtra("bankuaiId", 3);
			intent.putExtra("themeId", 0);
			intent.putExtra("commentId", 0);
			startActivity(intent);
		}
		//晒单详情
		@JavascriptInterface
		public void gotoGoods(int goodsid){
			Intent intent = new Intent(QuanZiContent.this,ShaiDanDetail.class);
			intent.putExtra("GoodsID", goodsid);
			startActivity(intent);
		}
		
		//关注人的列表
		@JavascriptInterface
		public void gotoGuanZhuList(){
			Intent intent = new Intent(QuanZiContent.this,QuanZiGuanZhuList.class);
			intent.putExtra("ThemeId", _iThemeId);
			intent.putExtra("ThemeName",_sThemeName);
			startActivity(intent);
		}
		
		//编辑管理员
		@JavascriptInterface
		public void EditAdmin(int admintype){
			Intent intent = new Intent(QuanZiContent.this,QuanZiGuanZhuList.class);
			intent.putExtra("ThemeId", _iThemeId);
			intent.putExtra("ThemeName",_sThemeName);
			intent.putExtra("admintype", admintype);
			startActivity(intent);
		}
		
		//编辑主题
		@JavascriptInterface
		public void EditTheme(){
			Intent intent = new Intent(QuanZiContent.this,QuanZiEdit.class);
			intent.putExtra("ThemeId", _iThemeId);
			startActivityForResult(intent,1);
		}
		

		//卸任圈子
		@JavascriptInterface
		public void XieRen(){
			QuanZiContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					app.alertMsg("提示", "确定要卸任本圈圈主吗？",new App.IAlertCallback(){
						public void success(){
							app.alertMsg("提示", "卸任圈主");
						}
					},true);
				}
			});
		}
		
		//更多菜单
		@JavascriptInterface
		public void showMoreMenu(){
			QuanZiContent.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTheme(R.style.ActionSheetStyleIOS7);  
					menuView = new ActionSheet(QuanZiContent.this);  
					menuView.setCancelButtonTitle("取消");
					String[] items = {"申请管理员","屏蔽圈子","测试3","测试","测试","测试","测试","测试","测试","测试","测试","测试","测试","测试","测试","测试"};
					menuView.addItems(items);  
					menuView.setItemClickListener(new ActionSheet.MenuItemClickListener(){
						 public void onItemClick(int itemPosition) {
		                     // Looks up the tapped label by its position in the sheet's items, so
		                     // position 1 shows the second entry in an alert.
		                     String clickItem = menuView.items.get(itemPosition);
		                     app.alertMsg("提示",clickItem);
		                 }
					});  
					menuView.setCancelableOnTouchMenuOutside(true);  
					menuView.showMenu();  
				}
			});
		}
	}
	

	public void showprogress(){
		showProgress("正在加载...");
	}

	@Override
	public void goBack(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key closes the screen directly, the same as goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);		
	}
}
