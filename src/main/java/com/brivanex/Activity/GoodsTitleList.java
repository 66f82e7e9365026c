/*
 * Shows a category's item list from a bundled HTML page. When the category has children, a
 * horizontal strip of radio tabs appears above it: an "all" tab first, then each subcategory read
 * from the local database. The page is told what to list only through its JavaScript init
 * function. That call is made once after the first page load, and then again on each tab change,
 * with the selected category's child flag and ID. Tab changes also slide a cursor under the chosen
 * tab and scroll the strip. The JS bridge lets the page step back in history and open
 * GoodsDetails.
 */
package com.brivanex.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.callera.yunfuyunqibibei.R;
import com.brivanex.config.Config;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.model.MTaobaoke;
import com.brivanex.sqlite.DBYongPin;
import com.brivanex.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class GoodsTitleList extends BaseActivity {
	private WebView myWebView;

	/**
	 * One quarter of the screen width. Every tab has this width, so four tabs fit across.
	 */
	private int cursorWidth;
	private ImageView cursor;
	private SyncHorizontalScrollView mhsv;
	private RelativeLayout rl_scroll;
	private ImageView main_iv_left;
	private ImageView main_iv_right;
	private RadioGroup tab_content;
	private LayoutInflater mInflater;
	/**
	 * Left edge of the last selected tab, used as the starting x of the next cursor animation. It
	 * starts at 0.
	 */
	private int mCurrentCheckedRadioLeft;
	/**
	 * Index i here matches rb_pageStr, listClassList and the view ID given to the button.
	 */
	private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
	private List<String> rb_pageStr;
	private ProgressBar progressBar;

	int iClassID = 0;

	int iIsHasChild;

	List<MTaobaoke> listClassList;

	DBYongPin sql;

	/**
	 * Stays 1 until the first onPageFinished sends init. Until then, tab changes neither call the
	 * page nor move the cursor.
	 */
	int isFirstOpen = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_titlelist);

		Intent intent = getIntent();
		String sClassName = intent.getStringExtra("ClassName");
		iIsHasChild = intent.getIntExtra("IsHasChild", 0);
		iClassID = intent.getIntExtra("ClassID", 0);
		setBarTitle(sClassName);
		setGoBackButton();

		myWebView = (WebView) findViewById(R.id.myWebView);
		// 设置webview参数
		setWebViewSetting(myWebView);

		// 为js定义bgm方法
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		if (iIsHasChild == 1) {
			sql = new DBYongPin(this);
			// The synthetic "all" entry carries the parent's own ID, so tab 0 lists the parent
			// category. It is inserted at 0, which shifts every subcategory one place to match its
			// tab index.
			listClassList = sql.listClass(iClassID);
			MTaobaoke mNewTaobaoke = new MTaobaoke();
			mNewTaobaoke.ClassID = iClassID;
			mNewTaobaoke.ClassName = "全部";
			listClassList.add(0, mNewTaobaoke);

			rb_pageStr = new ArrayList<String>();
			for (MTaobaoke mTaobaoke : listClassList) {
				rb_pageStr.add(mTaobaoke.ClassName);
			}
			init();
			// The listener is attached before the default check, but isFirstOpen is still 1, so
			// that first selection does nothing beyond marking the tab.
			setListener();
			// 默认选中第一项
			tab_content.check(0);
		} else {
			// With no children, the tab strip is hidden.
			RelativeLayout myRelativeLayout = (RelativeLayout) findViewById(R.id.rl_content);
			myRelativeLayout.setVisibility(View.GONE);
		}

		// 设置进度显示
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);

		String sUrl = "file:///android_asset/App/yongpin/List.html";
		myWebView.loadUrl(sUrl);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link navigation is blocked, so the page changes only through init calls
				// and the bridge.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs once per activity. Later page loads, such as the 404 page, do not resend
				// init.
				if (isFirstOpen == 1) {
					myWebView.loadUrl("javascript:init(1, "
							+ iIsHasChild + ", " + iClassID + ");");
					isFirstOpen = 0;
				}
			}

			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
				super.onPageStarted(arg0, arg1, arg2);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error replaces the content with the bundled 404 page.
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removes and re-adds the last tab, then rechecks the checked tab by using its ID as a
		// child index, which works because IDs equal positions. Finally it animates the cursor
		// from the stored left edge to that tab. This also runs right after onCreate.
		if (iIsHasChild == 1) {
			int checkId = tab_content.getCheckedRadioButtonId();
			tab_content.removeView(rb_pages.get(rb_pageStr.size() - 1));
			tab_content.addView(rb_pages.get(rb_pageStr.size() - 1));
			if (tab_content != null
					&& tab_content.getChildAt(checkId) != null) {
				((RadioButton) tab_content.getChildAt(checkId))
						.setChecked(true);
			}

			TranslateAnimation translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					((RadioButton) tab_content.getChildAt(checkId)).getLeft(),
					0, 0);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setDuration(100);
			translateAnimation.setFillAfter(true);
			cursor.startAnimation(translateAnimation);
		}
	}

	public class JSInterface extends JSInterfaceBase {
		public JSInterface(Activity context) {
			super(context);
		}

		@Override
		@JavascriptInterface
		public void goBack() {
			// Steps back in WebView history when possible and otherwise does nothing; it runs on
			// the UI thread because the call arrives off it.
			GoodsTitleList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (myWebView.canGoBack()) {
						myWebView.goBack();
					}
				}
			});
		}

		@JavascriptInterface
		public void gotoDetails(int TaobaokeID) {
			// For ID 42 this opens GoodsDetails with the Config prefix followed by "42".
			Intent intent = new Intent(GoodsTitleList.this, GoodsDetails.class);
			// GoodsDetails reads the ID as a string extra
			intent.putExtra("TaobaokeID", String.valueOf(TaobaokeID));
			intent.putExtra("Url", Config.URL_GETTAOBAOURL + TaobaokeID);
			startActivity(intent);
		}

		@Override
		@JavascriptInterface
		public void gotoDetails(String sUrl, String iTaobaokeID, int iState) {
			// Passes the page's own URL, ID string and state through unchanged.
			Intent intent = new Intent(GoodsTitleList.this, GoodsDetails.class);
			intent.putExtra("Url", sUrl);
			intent.putExtra("TaobaokeID", iTaobaokeID);
			intent.putExtra("State", iState);
			startActivity(intent);
		}
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a screen 1080 pixels wide, this gives 270.
		cursorWidth = dm.widthPixels / 4;

		mInflater = LayoutInflater.from(this);
		mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
		rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll);
		tab_content = (RadioGroup) findViewById(R.id.tab_content);
		cursor = (ImageView) findViewById(R.id.cursor);
		main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.main_iv_right);
		android.view.ViewGroup.LayoutParams cursor_Params = cursor
				.getLayoutParams();
		cursor_Params.width = cursorWidth;// 初始化滑条宽度
		cursor.setLayoutParams(cursor_Params);

		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);
		initTabContent();
		initTabValue();
	}

	@Override
	public void goBack() {
		this.finish();
	}

	private void setListener() {
		tab_content.setOnCheckedChangeListener(tab_onCheckedChangeListener);
	}

	private void initTabContent() {
		// Inflates one button per title with ID equal to its index and size cursorWidth by full
		// height. The buttons are only stored here; initTabValue adds them to the group.
		for (int i = 0; i < rb_pageStr.size(); i++) {
			RadioButton rb_page = (RadioButton) mInflater.inflate(
					R.layout.homepage_tabgroup_item, null);
			rb_page.setId(i);
			rb_page.setText(rb_pageStr.get(i));
			rb_page.setBackgroundColor(getResources().getColor(R.color.white));

			rb_page.setLayoutParams(new ViewGroup.LayoutParams(cursorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rb_pages.add(rb_page);
		}
	}

	private void initTabValue() {
		// Clearing first and adding in list order keeps each child's index equal to its ID, which
		// the listener and onResume rely on.
		tab_content.removeAllViews();
		for (int i = 0; i < rb_pageStr.size(); i++) {
			rb_pages.get(i).setText(rb_pageStr.get(i));
			tab_content.addView(rb_pages.get(i));
		}
	}

	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.e("点中第几个", String.valueOf(checkedId));
			if (isFirstOpen == 0) {
				// checkedId indexes listClassList directly, so tab 0 is the "all" entry. Tab 2,
				// for example, sends the child flag and ID of the second subcategory.
				if (iIsHasChild == 1 && listClassList.size() > 0) {
					MTaobaoke mTK = listClassList.get(checkedId);
					int iIsChild = sql.getIsHasChild(mTK.ClassID);
					// 执行js选择菜单和列出分类完毕
					myWebView.loadUrl("javascript:init(1, " + iIsChild
							+ ", " + mTK.ClassID + ");");
				}
				try {
					if (tab_content != null && tab_content.getChildCount() > 0
							&& tab_content.getChildAt(checkedId) != null) {

						// Fill-after keeps the cursor at the new tab's left edge once the 100 ms
						// slide ends.
						TranslateAnimation animation = new TranslateAnimation(
								mCurrentCheckedRadioLeft,
								((RadioButton) tab_content
										.getChildAt(checkedId)).getLeft(), 0f,
								0f);
						animation.setInterpolator(new LinearInterpolator());
						// 速度
						animation.setDuration(100);
						animation.setFillAfter(true);

						// 执行位移动画
						cursor.startAnimation(animation);

						mCurrentCheckedRadioLeft = ((RadioButton) tab_content
								.getChildAt(checkedId)).getLeft();// 更新当前滑条位置

						// For tabs past index 1, the target is the tab's left edge minus the third
						// tab's left edge. With 270-pixel tabs, tab 4 gives 1080 − 540 = 540,
						// which puts the selected tab in the third slot. Tabs 0 and 1 give a
						// negative target, toward the start. With fewer than three tabs,
						// getChildAt(2) is null, and the exception is caught after the cursor has
						// already moved.
						mhsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) tab_content
								.getChildAt(checkedId)).getLeft() : 0)
								- ((RadioButton) tab_content.getChildAt(2))
										.getLeft(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
