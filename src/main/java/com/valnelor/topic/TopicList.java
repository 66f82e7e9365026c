/*
 * Hosts two WebViews over bundled asset pages, a topic list and a circle ("quanzi") list. The two
 * tab buttons choose which one is visible and record that choice in _iType, so the refresh button
 * acts on the right page. Each WebView gets its own bridge object under "BGM". Every time a page
 * finishes loading, the current user id (and, for topics, the OpenType extra) is passed to it
 * through javascript: URLs. Posting a topic goes through startActivityForResult, and
 * onActivityResult then re-sorts the list. Creating a circle first runs TaskGetQuanXian against a
 * remote service. The back key and the back button both finish the activity.
 */
package com.valnelor.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.brivanex.Activity.Login;
import com.brivanex.Activity.OtherUserCenter;
import com.brivanex.Activity.Rank;
import com.brivanex.Activity.ShaiDan;
import com.brivanex.Activity.ShaiDanDetail;
import com.brivanex.Activity.TopicContent;
import com.brivanex.Activity.TopicJingPin;
import com.brivanex.Activity.TopicPhoto;
import com.brivanex.Activity.TopicTong;
import com.brivanex.Activity.TopicTongDi;
import com.brivanex.CPublic.App;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TopicList extends BaseActivity {

	// 定义WebView变量
	WebView myWebView_quanzi;
	WebView myWebView;

	Button btnRefresh;

	RelativeLayout rlTop;

	String sUrl = "";
	String sUrl_quanzi = "";

	int iSort = 0;
	int iNowSD = 0;
	int iNowBX = 0;

	int iRemoteSD = 0;// 晒单数量
	int iRemoteBX = 0;// 报喜数量

	int iLoginState = 0;// 0未登录，1为已登录
	Button btnAddQuanZi;
	Button btnSort1;
	Button btnSort2;
	Button btnAddTopic;
	Button btnBack;

	/**
	 * Read from the "userid" preference in onCreate and again on each circle-add click;
	 * onPageFinished sends whatever value the field holds at that moment, with 0 meaning no user.
	 */
	int _iUserId = 0;

	/**
	 * Set by the tab buttons and read by the refresh button, which refreshes only for 0 or 1.
	 */
	int _iType = 0;// 话题还是圈子的标识 0-话题 1-圈子

	int _iOpenType = 0;// 0-正常话题列表 1-最热话题列表

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list);
		// A missing extra gives 0, the normal list; TopicIndex.gotoTopicListRT passes 1.
		_iOpenType = getIntent().getIntExtra("OpenType", 0);
		_iUserId = OperatePreference.getIntPreference("userid", 0);
		// Must exist before the circle-add button can show its login alert through app.alertMsg.
		app = new App(this);
		myWebView = (WebView) findViewById(R.id.myWebView_topic);
		myWebView_quanzi = (WebView) findViewById(R.id.myWebView_quanzi);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);
	

		btnAddQuanZi = (Button) findViewById(R.id.btnAddQuanZi);
		btnAddQuanZi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_iUserId = OperatePreference.getIntPreference("userid", 0);
				// A stored id of 0 or less counts as logged out, and no request is sent.
				if (_iUserId > 0) {
					TaskGetQuanXian task = new TaskGetQuanXian();
					task.execute(0);
				} else {
					app.alertMsg("提示", "请先登录");
				}

			}
		});

		btnAddTopic = (Button) findViewById(R.id.btnSendTopic);
		btnAddTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				iLoginState = OperatePreference.getIntPreference("loginstate", 0);
				// 0 opens the login screen, and 1 opens the composer with ClassID 2 under request
				// code 1 so onActivityResult can refresh; any other value does nothing.
				if (iLoginState == 0) {
					Intent intent = new Intent(TopicList.this, Login.class);
					startActivity(intent);
				} else if (iLoginState == 1) {
					Intent intent = new Intent(TopicList.this, TopicAddNew.class);
					intent.putExtra("ClassID", 2);
					startActivityForResult(intent, 1);
				}

			}
		});

		btnSort1 = (Button) findViewById(R.id.btnSort1);
		btnSort1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The topic tab highlights itself, shows the topic page and the post button, and
				// hides the circle page and the circle-add button; btnSort2 does the mirror image
				// and sets _iType to 1.
				btnSort1.setBackgroundResource(R.drawable.l_2);
				btnSort1.setTextColor(getResources().getColor(R.color.pink2));

				btnSort2.setBackgroundResource(R.drawable.r_1);
				btnSort2.setTextColor(getResources().getColor(R.color.white));
				
				btnAddQuanZi.setVisibility(View.GONE);
				btnAddTopic.setVisibility(View.VISIBLE);
				myWebView.setVisibility(View.VISIBLE);
				myWebView_quanzi.setVisibility(View.GONE);
				_iType = 0;

			}
		});

		btnSort2 = (Button) findViewById(R.id.btnSort2);
		btnSort2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSort1.setBackgroundResource(R.drawable.l_1);
				btnSort1.setTextColor(getResources().getColor(R.color.white));

				btnSort2.setBackgroundResource(R.drawable.r_2);
				btnSort2.setTextColor(getResources().getColor(R.color.pink2));
				
				btnAddQuanZi.setVisibility(View.VISIBLE);
				btnAddTopic.setVisibility(View.GONE);
				myWebView.setVisibility(View.GONE);
				myWebView_quanzi.setVisibility(View.VISIBLE);
				_iType = 1;

			}
		});

		setWebViewSetting(myWebView);

		// JSInterface那个类对象映射到JS的BGM变量了（第二个参数），第一个参数是该类导出的方法
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl = "file:///android_asset/App/topic/TopicList.html";
		myWebView.loadUrl(sUrl);

		myWebView.setWebViewClient(new WebViewClient() {
			// Asset links load in place and others go to an outside app; returning true stops the
			// WebView from navigating on its own.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAssetUrl(url)) {
					myWebView.loadUrl(url);
				} else {
					openExternally(url);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// !!注意：调用JS方法必须在WebView加载页面成功后执行，
				// 否则JS那边会提示找不到相关方法
				myWebView.loadUrl("javascript:refreshLastLoginDate(" + _iUserId + ")");
				myWebView.loadUrl("javascript:openType(" + _iOpenType + ")");
			}
		});

		setWebViewSetting(myWebView_quanzi);
		// JSInterface那个类对象映射到JS的BGM变量了（第二个参数），第一个参数是该类导出的方法
		myWebView_quanzi.addJavascriptInterface(new JSInterface(this), "BGM");
		sUrl_quanzi = "file:///android_asset/App/topic/TopicList_quanzi.html";
		myWebView_quanzi.loadUrl(sUrl_quanzi);

		myWebView_quanzi.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAssetUrl(url)) {
					myWebView_quanzi.loadUrl(url);
				} else {
					openExternally(url);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// !!注意：调用JS方法必须在WebView加载页面成功后执行，
				// 否则JS那边会提示找不到相关方法				
				myWebView_quanzi.loadUrl("javascript:mOutput.init(" + _iUserId + ")");
			}
		});

		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(TopicList.this, R.anim.rotate_btn);
				btnRefresh.startAnimation(animation);
				if (_iType == 0)
				{
					// iSort and iStateID here are evaluated in the page's JavaScript, not taken
					// from this class's Java fields.
					myWebView.loadUrl("javascript:gotoSort(iSort,iStateID);");
				}
				else if (_iType == 1)
				{
					myWebView_quanzi.loadUrl("javascript:mOutput.refresh();");
				}
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
	}

	/**
	 * The bridge calls this wrapper because inside JSInterface the name showProgress resolves to
	 * the bridge's own no-argument method, which hides the activity's showProgress(String).
	 */
	public void showprogress() {
		showProgress("正在加载...");
	}

	/**
	 * Same rule as in TopicIndex: file scheme, a path under "/android_asset/", and no ".."
	 * anywhere in the path.
	 */
	private boolean isAssetUrl(String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		return "file".equalsIgnoreCase(uri.getScheme()) && path != null
				&& path.startsWith("/android_asset/") && !path.contains("..");
	}

	private void openExternally(String url) {
		try {
			// If no app can handle the URL, the exception is swallowed and the click has no
			// effect.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception ex) {
		}
	}

	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity activity) {
			super(activity);
		}

		@JavascriptInterface
		public void reloadUrl() {
			// Always reloads the topic page sUrl into myWebView, even when the circle page makes
			// the call, and posts it to the UI thread because bridge calls arrive on a background
			// thread.
			TopicList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myWebView.loadUrl(sUrl);
				}
			});
		}

		// 跳转进入内容分类
		@JavascriptInterface
		public void gotoContent(int iTopicID) {
			Intent intent = new Intent(TopicList.this, TopicContent.class);
			intent.putExtra("TopicID", iTopicID);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoOtherPage(final int itype) {
			// Same dispatch as TopicIndex.gotoOtherPage: codes 1 to 4 launch directly, 5 and 6
			// check loginstate, and other codes do nothing.
			TopicList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = null;
					switch (itype) {
					case 1:
						intent = new Intent(TopicList.this, Rank.class);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(TopicList.this, TopicPhoto.class);
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(TopicList.this, TopicJingPin.class);
						startActivity(intent);
						break;
					case 4:
						intent = new Intent(TopicList.this, ShaiDan.class);
						startActivity(intent);
						break;
					case 5:// 交流
						iLoginState = OperatePreference.getIntPreference("loginstate", 0);
						// loginstate 0 gives only an information dialog with a no-op OK; any
						// nonzero value opens the screen.
						if (iLoginState == 0) {
							new AlertDialog.Builder(TopicList.this).setTitle("提示").setMessage("请先登录并在用户中心的个人信息中设置状态")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
						} else {
							intent = new Intent(TopicList.this, TopicTong.class);
							startActivity(intent);
						}
						break;
					case 6:// 城市
						iLoginState = OperatePreference.getIntPreference("loginstate", 0);
						if (iLoginState == 0) {
							new AlertDialog.Builder(TopicList.this).setTitle("提示").setMessage("请先登录并在用户中心的个人信息中设置所在地")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();
						} else {
							intent = new Intent(TopicList.this, TopicTongDi.class);
							startActivity(intent);
						}
						break;
					}
				}
			});
		}

		@JavascriptInterface
		public void gotoOtherUserCenter(int userid, String username, int commentId) {
			// Only userid and username come from the page; bankuaiId, themeId and commentId are
			// the constants 3, 0 and 0.
			Intent intent = new Intent(TopicList.this, OtherUserCenter.class);
			intent.putExtra("UserID", userid);
			intent.putExtra("UserName", username);
			intent.putExtra("bankuaiId", 3);
			intent.putExtra("themeId", 0);
			intent.putExtra("commentId", 0);
			startActivity(intent);
		}

		// 跳转到商品详细信息
		@JavascriptInterface
		public void gotoGoods(int goodsid) {
			Intent intent = new Intent(TopicList.this, ShaiDanDetail.class);
			intent.putExtra("GoodsID", goodsid);
			startActivity(intent);
		}

		// 设置点击报喜的状态
		@JavascriptInterface
		public void setClickBX() {
			TopicList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Resets the page's BX badge to '0' and stores iRemoteBX under "baoxi"; it
					// runs on the UI thread because it touches the WebView.
					myWebView.loadUrl("javascript:setHongDianBX('0');");
					OperatePreference.EditIntPreference("baoxi", iRemoteBX);
				}
			});
		}

		// 设置点击晒单的状态
		@JavascriptInterface
		public void setClickSD() {
			TopicList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same as setClickBX for the SD badge, storing iRemoteSD under "shaidan".
					myWebView.loadUrl("javascript:setHongDianSD('0');");
					OperatePreference.EditIntPreference("shaidan", iRemoteSD);
				}
			});
		}

		@JavascriptInterface
		public void searchQuanZi() {
			Intent intent = new Intent(TopicList.this, QuanZiSearch.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void gotoQuanZiContent(int themeid, String themename) {
			Intent intent = new Intent(TopicList.this, QuanZiContent.class);
			intent.putExtra("themeid", themeid);
			intent.putExtra("themename", themename);
			startActivity(intent);
		}

		@JavascriptInterface
		public void showProgress() {
			showprogress();
		}

		@JavascriptInterface
		public void hideProgress() {
			closeProgress();
		}

	}

	// 发帖返回后刷新话题列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only when the composer returns result code 1 for request 1, running
		// gotoSort(1,0) in the page; every other combination just reaches the base implementation.
		switch (resultCode) {
		case 1:
			switch (requestCode) {
			case 1:
				myWebView.loadUrl("javascript:gotoSort(1,0);");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen through goBack, and returning true keeps the system from
			// handling the key a second time.
			goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Written in TaskGetQuanXian.doInBackground and read in onPostExecute; AsyncTask makes the
	 * background write visible to onPostExecute on the UI thread.
	 */
	String _errorMsg;

	// 检查创建圈子的权限，成功返回1，失败返回-1
	class TaskGetQuanXian extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Sends a GET with the user id appended (for example userId=42) and parses the reply as a
		 * JSON object. IsSuccess true gives 1, and false gives -1 with the reply's Msg in
		 * _errorMsg. Any exception gives -1 with a generic message: a network failure, unparsable
		 * text, a missing IsSuccess (unboxing null) or a missing Msg (toString on null).
		 */
		@Override
		protected Integer doInBackground(Integer... params) {

			String urlPath = "http://www.app-service.example/mob/json/Theme/ThemeIndex.aspx?type=7002&userId="
					+ _iUserId;

			Integer intRes = 0;
			try {

				String sRet = CUtility.sendGetRequestAndGet(urlPath);

				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = (JSONObject) jsonParser.parse(sRet);
				Boolean IsSuccess = (Boolean) jsonObject.get("IsSuccess");
				if (IsSuccess) {
					intRes = 1;
				} else {
					_errorMsg = jsonObject.get("Msg").toString();
					intRes = -1;
				}

			} catch (Exception ex) {
				_errorMsg = "发生了错误，请稍后再试";
				intRes = -1;
			}

			return intRes;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismisses the dialog opened in onPreExecute whatever the outcome, before acting on
			// the result.
			closeProgress();

			// 1 opens the circle creation screen; -1 shows _errorMsg through sendMsg.
			if (result == 1) {
				Intent intent = new Intent(TopicList.this, QuanZiAdd.class);
				startActivity(intent);

			} else {
				sendMsg(_errorMsg);
			}

		}

		// 开始前显示进度框
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts, so the dialog is up for the
			// whole request.
			showProgress("请稍后...");

		}
	}

}
