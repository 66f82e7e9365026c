/*
 * Shows the full reply thread of one comment by loading Config.URL_TOPIC_CONTENT_ALL_REPLY plus
 * CommentID in a WebView. The page calls gotoAddReply through the BGM bridge. A logged-out user is
 * sent to Login; otherwise TopicAddCommentNew opens with request code 1 and the stored TopicID.
 * When that screen returns result code 1, onActivityResult reloads sUrl so the new reply appears.
 */
package com.brivanex.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callera.yunfuyunqibibei.R;
import com.valnelor.topic.TopicAddCommentNew;
import com.brivanex.CPublic.BaseActivity;
import com.brivanex.CPublic.JSInterfaceBase;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;

/**
 * 一条评论的全部回复（两人对话）：加载 Config.URL_TOPIC_CONTENT_ALL_REPLY + 参数 CommentID。
 * 参数 TopicID 是评论所在的话题，在这里回复时交给 TopicAddCommentNew。
 */
public class TopicCommentAllReply extends BaseActivity {
	WebView myWebView;
	String sUrl = "";
	int iCommentID = 0;
	int iTopicID = 0;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_content_allreply);

		//获取上一页面传来的参数
		iCommentID = getIntent().getIntExtra("CommentID", 0);
		// TopicID plays no part in the page URL; it is kept only so it can be passed on to the
		// reply editor.
		iTopicID = getIntent().getIntExtra("TopicID", 0);

		setBarTitle("全部回复");
		setGoBackButton();

		myWebView = (WebView)findViewById(R.id.myWebView);
		setWebViewSetting(myWebView);
		myWebView.addJavascriptInterface(new JSInterface(this), "BGM");

		// The URL is kept in a field because onActivityResult loads it again.
		sUrl = Config.URL_TOPIC_CONTENT_ALL_REPLY + iCommentID;
		myWebView.loadUrl(sUrl);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("file:///android_asset/404.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * 回复成功后刷新对话
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must equal 1: request 1 is the one gotoAddReply uses, and result 1 must come
		// back from the editor. A cancel or any other result leaves the page as it is.
		if (requestCode == 1 && resultCode == 1) {
			myWebView.loadUrl(sUrl);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void goBack() {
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
		public JSInterface(Activity activity) {
			super(activity);
		}

		//回复对话中的一条，和话题页面的 gotoAddReply 相同
		@JavascriptInterface
		public void gotoAddReply(int commentid, String replyname, int no) {
			// Login state comes from the "loginstate" int preference, and 0 or unset counts as
			// logged out. Login is started without a result, so after logging in the user has to
			// tap reply again.
			int iLoginState = OperatePreference.getIntPreference("loginstate", 0);
			if (iLoginState == 0) {
				Intent intent = new Intent(TopicCommentAllReply.this, Login.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(TopicCommentAllReply.this, TopicAddCommentNew.class);
				// The comment id, name and number come from the page, while the topic id comes
				// from this activity's intent.
				intent.putExtra("TopicID", iTopicID);
				intent.putExtra("CommentID", commentid);
				intent.putExtra("replyname", replyname);
				intent.putExtra("no", no);
				// Request code 1 matches the check in onActivityResult.
				startActivityForResult(intent, 1);
			}
		}
	}
}
