/*
 * Home screen that loads a bundled index page into a WebView and fills it by calling page
 * JavaScript functions with the logged-in user ID read from preferences. A full refresh runs once
 * after the first page finish, and again when request 101 returns with result 1. Later resumes
 * call only the lighter refreshPageHead. The BGM bridge lets the page open other screens, store a
 * selected item index, or send broadcasts through gotoOtherPage. Back asks for confirmation before
 * ending the process.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.riji.ImportImages;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

public class ZhiShi extends BaseActivity {

	WebView myWebView;
	Button btnRefresh;
	/**
	 * Cached login state, where 1 means logged in. refreshPage, refreshPageHead and case 1 of
	 * gotoOtherPage rewrite it from the loginstate preference.
	 */
	int iLoginState = 0;
	/**
	 * Stays 1 until the first onPageFinished. Because of this, the onResume that follows onCreate
	 * calls no page functions before the index page has loaded.
	 */
	int iIsFirstOpen = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_list);

		myWebView = (WebView) findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebView.loadUrl("file:///android_asset/App/Index/index.html");

		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every clicked link is loaded in this same WebView, with no openLink routing.
				myWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs the full refresh only once; later page finishes, such as after following a
				// link, do not trigger it.
				if (iIsFirstOpen == 1) {
					iIsFirstOpen = 0;
					refreshPage();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spins the button, then reloads the content through page functions. The local
				// iLoginState shadows the field, so the field stays unchanged. For example, a
				// logged-in user 42 gets showContent(42) and getZhiShiDian('42'), a logged-out
				// user gets '0', and getAD() runs in both cases.
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(ZhiShi.this, R.anim.rotate_btn);
				btnRefresh.startAnimation(hyperspaceJumpAnimation);
				
				int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
				if(iLoginState == 1){
					int iUserID = OperatePreference.getIntPreference("userid", 0);
					myWebView.loadUrl("javascript:showContent("+iUserID+");");
					myWebView.loadUrl("javascript:getZhiShiDian('" + iUserID + "');");
				}else{
					myWebView.loadUrl("javascript:showContent('0');");
					myWebView.loadUrl("javascript:getZhiShiDian('0');");
				}
				myWebView.loadUrl("javascript:getAD();");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs every request code at error level, whether or not it is handled.
		Log.e("ZhiShi", String.valueOf(requestCode));
		// 101 is the request code used by gotoLogin and gotoRegister, and only result code 1
		// triggers the full refresh.
		if (requestCode == 101 && resultCode == 1) {
			refreshPage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// 回来更新主页
		super.onResume();
		// Skipped on the resume right after onCreate; after that, each resume refreshes only the
		// header part.
		if (iIsFirstOpen == 0) {
			refreshPageHead();
		}
	}

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity tempactivity) {
			super(tempactivity);
		}

		// 到登陆
		@JavascriptInterface
		public void gotoLogin() {
			Intent intent = new Intent(ZhiShi.this, Login.class);
			// Started for result so that onActivityResult can refresh the page when the login
			// screen returns.
			startActivityForResult(intent, 101);
		}
		
		@JavascriptInterface
		public void gotoRegister() {
			Intent intent = new Intent(ZhiShi.this, Login.class);
			// Opens the same Login screen, marked with Register set to 1.
			intent.putExtra("Register", 1);
			startActivityForResult(intent, 101);
		}

		// 到知识点
		@JavascriptInterface
		public void gotoZhiShiDianList(int iStateID) {
			Intent intent = new Intent(ZhiShi.this, ZhiShiDianList.class);
			intent.putExtra("StateID", iStateID);
			startActivity(intent);
		}

		// 到知识
		@JavascriptInterface
		public void gotoZSDContent(int contentid) {
			Intent intent = new Intent(ZhiShi.this, ZhiShiDianContent.class);
			intent.putExtra("ContentID", contentid);
			startActivity(intent);
		}

		// 到预产期
		@JavascriptInterface
		public void gotoYCQByDay(int day) {
			// The day count goes straight into the query string (for example, 200 gives days=200),
			// and gotoHtml opens that remote page.
			String sUrlString = "http://mob.babycare.example/ycq/ycq_byday.aspx?days="
					+ day;
			gotoHtml(sUrlString);
		}

		@JavascriptInterface
		public void gotoYCQBB(int month, int week) {
			String sUrlString = "http://mob.babycare.example/ycq/ycq_baby.aspx?month="
					+ month + "&week=" + week;
			gotoHtml(sUrlString);
		}
		
		// 到注意事项
		@JavascriptInterface
		public void gotoNote() {
			Intent intent = new Intent(ZhiShi.this, ZhuYiList.class);
			startActivity(intent);
		}
		
		// 到健康提醒
		@JavascriptInterface
		public void gotoContent(int iContentID) {
			Intent intent = new Intent(ZhiShi.this, ZhiShiContent.class);
			intent.putExtra("ContentID", iContentID);
			startActivity(intent);
		}

		// 到白菜价
		@JavascriptInterface
		public void gotoBaiCai() {
			Intent intent = new Intent(ZhiShi.this, GoodsBaiCai.class);
			startActivity(intent);
		}

		// 到搜索
		@JavascriptInterface
		public void gotoSearch() {
			Intent intent = new Intent(ZhiShi.this, SearchIndex.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void setYongPinState(int id) {
			// Stores the page's selected item index; refreshPage resets it to 0 when the user is
			// logged out.
			OperatePreference.EditIntPreference("yongpin_checkedno", id);
		}
		
		@JavascriptInterface
		public void gotoOtherPage(int iType) {
			// Cases 4 to 7 open ZhiShiList2 with ClassID 2, 4, 5 and 6. Cases 3 and 8 to 11
			// broadcast action broadClick with Type 2 and set yongpin_checkedno to 0, 0, 3, 2 and
			// 1 respectively. Any other value does nothing.
			switch (iType) {
			case 1: // 我的宝宝
				// Reads the login state fresh. When the user is not logged in, it shows a dialog
				// whose only button just closes it.
				iLoginState = OperatePreference.getIntPreference(
						"loginstate", 0);
				if (iLoginState == 1) {
					Intent intent = new Intent(ZhiShi.this,
							ImportImages.class);
					startActivity(intent);
				} else {
					new AlertDialog.Builder(ZhiShi.this)
							.setTitle("提示")
							.setMessage("请先登录")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
				break;
			case 2: // 孕育新闻
				Intent intent1 = new Intent(ZhiShi.this, News.class);
				startActivity(intent1);
				break;
			case 3: // 到孕妇清单
				 Intent itbroadClick = new Intent("broadClick");
				 itbroadClick.putExtra("Type", 2);
				 sendBroadcast(itbroadClick);
				 
				 // Only case 3 also sets the qingdan flag to 1.
				 OperatePreference.EditIntPreference("qingdan", 1);
				 OperatePreference.EditIntPreference("yongpin_checkedno", 0);
				break;
			case 4: // 孕妇
				Intent iYunFu = new Intent(ZhiShi.this, ZhiShiList2.class);
				iYunFu.putExtra("ClassID", 2);
				startActivity(iYunFu);
				break;
			case 5: // 产妇
				Intent iChanFu = new Intent(ZhiShi.this, ZhiShiList2.class);
				iChanFu.putExtra("ClassID", 4);
				startActivity(iChanFu);
				break;
			case 6: // 宝宝
				Intent iBaoBao = new Intent(ZhiShi.this, ZhiShiList2.class);
				iBaoBao.putExtra("ClassID", 5);
				startActivity(iBaoBao);
				break;
			case 7: // 老人
				Intent iLaoRen = new Intent(ZhiShi.this, ZhiShiList2.class);
				iLaoRen.putExtra("ClassID", 6);
				startActivity(iLaoRen);
				break;
			case 8: //奶粉
				 Intent itbroadClick2 = new Intent("broadClick");
				 itbroadClick2.putExtra("Type", 2);
				 sendBroadcast(itbroadClick2);
				 OperatePreference.EditIntPreference("yongpin_checkedno", 0);
				break;
			case 9: //辅食
				 Intent itbroadClick3 = new Intent("broadClick");
				 itbroadClick3.putExtra("Type", 2);
				 sendBroadcast(itbroadClick3);
				 OperatePreference.EditIntPreference("yongpin_checkedno", 3);
				break;
			case 10: //纸尿裤
				 Intent itbroadClick4 = new Intent("broadClick");
				 itbroadClick4.putExtra("Type", 2);
				 sendBroadcast(itbroadClick4);
				 OperatePreference.EditIntPreference("yongpin_checkedno", 2);
				break;
			case 11: //湿纸巾
				 Intent itbroadClick5 = new Intent("broadClick");
				 itbroadClick5.putExtra("Type", 2);
				 sendBroadcast(itbroadClick5);
				 OperatePreference.EditIntPreference("yongpin_checkedno", 1);
				break;
			}

		}

	}

	// 返回键确认退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(ZhiShi.this)
					.setTitle("确定退出？")
					.setMessage("确定退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			temp = true;
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	/**
	 * When logged in, one javascript: URL runs showContent and getZhiShiDian with the user ID,
	 * then getData is called with the same ID. When logged out, it resets the item index, runs
	 * both content functions with 0, then calls showDenglu. The userid preference defaults to 0 if
	 * missing.
	 */
	private void refreshPage() {
		iLoginState = OperatePreference.getIntPreference("loginstate", 0);

		if (iLoginState == 1) {
			// 已登录
			int iUserID = OperatePreference.getIntPreference("userid", 0);
			myWebView.loadUrl("javascript:showContent(" + iUserID
					+ ");getZhiShiDian('" + iUserID + "');");

			myWebView.loadUrl("javascript:getData(" + iUserID + ");");
		} else {
			// 重置用品选中项
			OperatePreference.EditIntPreference("yongpin_checkedno", 0);

			// 未登录
			myWebView.loadUrl("javascript:showContent(0);getZhiShiDian(0);");
			myWebView.loadUrl("javascript:showDenglu();");
		}
	}
	
	/**
	 * Lighter refresh used by onResume: it calls only getData or showDenglu, without reloading
	 * content or resetting the item index.
	 */
	private void refreshPageHead() {
		iLoginState = OperatePreference.getIntPreference("loginstate", 0);

		if (iLoginState == 1) {
			// 已登录
			int iUserID = OperatePreference.getIntPreference("userid", 0);
			myWebView.loadUrl("javascript:getData(" + iUserID + ");");
		} else {
			// 未登录
			myWebView.loadUrl("javascript:showDenglu();");
		}
	}
}
