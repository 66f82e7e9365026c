/*
 * Shows one checklist's items in two WebViews and keeps checking, adding and deleting items in
 * sync with the server. The right view lists the items of one class through init(classId, userId,
 * bookId), starting with class 4 after each load, and setRight switches the class. Page scripts
 * call the "BGM" bridge to switch class, to toggle an item's check, to open a popup that adds an
 * item, or to delete an item after a confirm dialog. Each action stores its arguments in shared
 * fields and starts a task that sends a GET request and reads the reply as a status code. Tasks
 * read these fields while they run, so they use the values of the most recent bridge call. On
 * success each task updates the right view in place with a script call instead of reloading the
 * page, except for adding, which re-runs init.
 */
package com.valnelor.qingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.CUtility;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.OperatePreference;

import java.net.URLEncoder;

public class QingDanAddItem extends BaseActivity {

	WebView myWebViewL, myWebViewR;

	String sUrl = "";

	/**
	 * _ContentID is the item targeted by the next delete or check task, and _iClassId is the class
	 * shown on the right and the class that new items are added to.
	 */
	int _ContentID;
	int _iClassId, _iBookId, iUserID, _iQingDanIsSelected;

	/**
	 * sGoodsClassName holds the popup text that is sent as the new item's name.
	 */
	String sPassword, sGoodsClassName = "";

	PopupWindow popupWindow;
	EditText txtNewItem;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qingdan_additem);

		_iBookId = getIntent().getIntExtra("BookId", 0);
		iUserID = OperatePreference.getIntPreference("userid", 0);
		sPassword = OperatePreference.getStringPreference("password", "");

		setBarTitle("清单");
		setGoBackButton();
		myWebViewL = (WebView) findViewById(R.id.myWebviewL);
		myWebViewR = (WebView) findViewById(R.id.myWebviewR);

		// 设置参数
		setWebViewSetting(myWebViewL);
		setWebViewSetting(myWebViewR);

		// 增加JS调用接口
		myWebViewL.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebViewL.loadUrl("file:///android_asset/App/QingDan/BookItem_l.html");

		// Both views get their own JSInterface under the same "BGM" name, so either page can call
		// any bridge method, but only the right view gets the custom client below.
		myWebViewR.addJavascriptInterface(new JSInterface(this), "BGM");
		myWebViewR.loadUrl("file:///android_asset/App/QingDan/BookItem_r.html");
		myWebViewR.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(myWebViewR, "file:///android_asset/App/QingDan/BookItem_r.html", url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// This runs each time a page finishes loading in the right view, so every load
				// resets the class to 4 and drops any class picked earlier through setRight.
				_iClassId = 4;
				myWebViewR.loadUrl("javascript:init(4," + iUserID + ","
						+ _iBookId + ");");
			}
		});
	}

	@Override
	public void goBack() {
		// The toolbar back button returns result 1 so the caller can refresh, while the hardware
		// back key below finishes without a result.
		Intent intent = new Intent();
		setResult(1, intent);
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

	public class JSInterface extends JSInterfaceBase {

		public JSInterface(Activity a) {
			super(a);
		}

		@JavascriptInterface
		public void setRight(final int id) {
			// Bridge methods run off the UI thread, so any WebView access is posted with
			// runOnUiThread.
			QingDanAddItem.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The chosen class is stored so that addBookItemTask adds into it and
					// refreshes the list with the same class.
					_iClassId = id;
					myWebViewR.loadUrl("javascript:init(" + id + "," + iUserID + ","
							+ _iBookId + ")");
				}
			});
		}

		/*
		 * 勾选
		 */
		@JavascriptInterface
		public void setSelect(int contentid, int iselected) {
			_ContentID = contentid;
			// iselected is the item's state before the toggle: 0 sends type 104 and on success
			// shows the checked icon, and any other value sends type 105 and shows the unchecked
			// icon.
			_iQingDanIsSelected = iselected;

			SetSelectedTask task = new SetSelectedTask();
			task.execute(0);
		}

		@JavascriptInterface
		public void addBookItem() {
			QingDanAddItem.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The PopupWindows constructor shows itself at once, and each call builds a
					// new popup that replaces the one held in popupWindow.
					popupWindow = new PopupWindows(QingDanAddItem.this, myWebViewL);
				}
			});
		}

		@JavascriptInterface
		public void deleteBookItem(final int contentid) {
			QingDanAddItem.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The id stays in the field until the user confirms, and deleteBookItemTask
					// reads it only then. Choosing Cancel does nothing.
					_ContentID = contentid;
					new AlertDialog.Builder(QingDanAddItem.this)
							.setTitle("提示")
							.setMessage("确定删除吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											deleteBookItemTask task = new deleteBookItemTask();
											task.execute(0);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			});
		}
	}

	// 自定义PopupWindow 实现点击弹出框以外的区域关闭弹出框
	@SuppressWarnings("deprecation")
	public class PopupWindows extends PopupWindow {
		/**
		 * The popup fills the parent and is anchored to its bottom. Because it is focusable and
		 * touchable outside, a touch beyond its content closes it.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.popup_addbookitem,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A non-null background drawable is what lets outside touches and the back key dismiss
			// a PopupWindow on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// txtNewItem is reassigned for each popup, so addBookItemTask clears the text box of
			// the popup opened most recently.
			txtNewItem = (EditText) view.findViewById(R.id.txtNewItem);
			Button btnAdd = (Button) view.findViewById(R.id.popup_ok);
			Button btnCancel = (Button) view.findViewById(R.id.popup_cancel);

			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Add leaves the popup open, so several items can be entered one after
					// another. On success only the text box is cleared.
					sGoodsClassName = txtNewItem.getText().toString();
					addBookItemTask task = new addBookItemTask();
					task.execute(0);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/*
	 * 添加事项
	 */
	class addBookItemTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// This request carries the class id but no book id, and unlike the other tasks it
				// is sent even when iUserID is 0.
				String sssUrlString = "http://api.checklist-app.example/mob/QingDan.aspx?type=102&UserID="
						+ iUserID
						+ "&Password="
						+ URLEncoder.encode(sPassword, "UTF-8")
						+ "&ClassId="
						+ _iClassId
						+ "&GoodsClassName=" + URLEncoder.encode(sGoodsClassName, "UTF-8");
				String sResult = CUtility
						.sendGetRequestAndGet(sssUrlString);
				// A reply that is not a number or a network failure ends in the catch block and
				// returns 0, which onPostExecute reports as a failed add.
				return Integer.parseInt(sResult);
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// The add succeeded, so the right view re-runs init with the same class and the
				// list shows the new item.
				myWebViewR.loadUrl("javascript:init(" + _iClassId
						+ "," + iUserID + "," + _iBookId + ")");
				Toast.makeText(QingDanAddItem.this, "添加成功", Toast.LENGTH_SHORT)
						.show();
				txtNewItem.setText("");
			} else {
				Toast.makeText(QingDanAddItem.this, "添加失败", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	/*
	 * 删除事项
	 */
	class deleteBookItemTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (iUserID > 0) {
					String sssUrlString = "http://api.checklist-app.example/mob/QingDan.aspx?type=103&UserID="
							+ iUserID
							+ "&contentid="
							+ _ContentID
							+ "&Password=" + URLEncoder.encode(sPassword, "UTF-8");
					String ssState = CUtility.sendGetRequestAndGet(sssUrlString);
					return Integer.parseInt(ssState);
				} else {
					// A missing login returns 0 here, so the -1 message appears only when the
					// server itself replies -1.
					return 0;
				}
			} catch (Exception e) {
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();

			if (result == -1) {
				sendMsg("登录信息出错，请退出后重新登录");
			} else if (result == 0) {
				Toast.makeText(QingDanAddItem.this, "删除失败", Toast.LENGTH_SHORT).show();
			} else if (result == 1) {

				// The item's element is removed by id: ContentID 57 removes #content57, and
				// nothing is reloaded.
				myWebViewR.loadUrl("javascript:$('#content" + _ContentID
						+ "').remove();");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
	}

	class SetSelectedTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (iUserID > 0) {
					String sssUrlString = "";
					if (_iQingDanIsSelected == 0) {
						sssUrlString = "http://api.checklist-app.example/mob/QingDan.aspx?type=104&UserID="
								+ iUserID
								+ "&Password="
								+ URLEncoder.encode(sPassword, "UTF-8")
								+ "&ContentID="
								+ _ContentID + "&BookId=" + _iBookId;
					} else {
						sssUrlString = "http://api.checklist-app.example/mob/QingDan.aspx?type=105&UserID="
								+ iUserID
								+ "&Password="
								+ URLEncoder.encode(sPassword, "UTF-8")
								+ "&ContentID="
								+ _ContentID + "&BookId=" + _iBookId;
					}

					String sResult = CUtility
							.sendGetRequestAndGet(sssUrlString);
					return Integer.parseInt(sResult);
				} else {
					return 0;
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			closeProgress();
			super.onPostExecute(result);
			// Only 0 and 1 are handled. For 1, the first image inside the item's link is switched
			// to match the new state, inverting the iselected value that was sent.
			if (result == 0) {
				Toast.makeText(QingDanAddItem.this, "修改失败", Toast.LENGTH_LONG)
						.show();
			} else if (result == 1) {
				if (_iQingDanIsSelected == 0) {
					myWebViewR.loadUrl("javascript:$('#content" + _ContentID
							+ " a img').first().attr('src','gou_bt.png');");
				} else {
					myWebViewR.loadUrl("javascript:$('#content" + _ContentID
							+ " a img').first().attr('src','gou_no_bt.png');");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress("正在提交数据... ");
			super.onPreExecute();
		}
	}

}
