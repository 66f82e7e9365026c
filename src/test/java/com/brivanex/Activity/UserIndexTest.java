/*
 * Robolectric tests for deleting one's own topic or comment from the user centre (UserIndex) and
 * from the "my topics" list (UserIndexInfoList). Each delete is started through the page's bridge
 * and confirmed in a dialog whose message confirm() checks. The tests then read the toast, the
 * page's last JavaScript call and the stub server. Passwords containing & and a space are used on
 * the success paths, and a stale stored password is used to check the login-problem answer.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Accounts;
import stubserver.Topics;

/** The user centre (UserIndex) and "my topics" (UserIndexInfoList) delete one's own topic or comment. */
public class UserIndexTest extends ScreenTest {

	private Topics.Topic topicOf(Accounts.User user) {
		// The 0 passed as the second argument differs from the 1 used for topics in the other
		// tests, and the tests do not depend on its meaning.
		return server.topics.addTopic(user.id, 0, "话题", "内容", "", "", new ArrayList<Topics.Image>());
	}

	/** Answers 确定 to "确定删除吗？" and lets the delete come back. */
	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message ensures the click confirms the delete prompt and not some other
		// dialog.
		assertEquals("确定删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling delivers the server's answer, so the toast and page call are in place when
		// confirm() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userIndexDeletesOwnTopic() throws InterruptedException {
		Accounts.User me = loggedIn("uiOwner");
		// A password with & and a space must survive being sent with the delete for the request to
		// be accepted.
		me.password = "pw&u 1";
		OperatePreference.EditStringPreference("password", me.password);
		Topics.Topic topic = topicOf(me);
		UserIndex activity = Robolectric.buildActivity(UserIndex.class).setup().get();
		UserIndex.JSInterface page = bridge(activity, R.id.myWebview_userindex);
		fromPage(() -> page.gotoDelete(topic.id));
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// On success the page removes the topic's list item and then refreshes the user info
		// through getUserInfo().
		assertEquals("javascript:$('#li" + topic.id + "').remove();getUserInfo();",
				shadowOf((WebView) activity.findViewById(R.id.myWebview_userindex)).getLastLoadedUrl());
		assertNull(server.topics.topic(topic.id));
	}

	@Test
	public void deleteRefusesSomeoneElsesTopicAndABadLogin() {
		// This topic belongs to another account, created before anyone logs in.
		Topics.Topic theirs = topicOf(server.accounts.add("uiOther@example.com", "pw", "uiOther"));
		Topics.Topic mine = topicOf(loggedIn("uiNotOwner"));
		UserIndex.JSInterface page = bridge(Robolectric.buildActivity(UserIndex.class).setup().get(), R.id.myWebview_userindex);
		page.gotoDelete(theirs.id);
		confirm();
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.topics.topic(theirs.id));

		// Replacing the stored password makes the next request fail authentication, even though
		// the topic belongs to the logged-in user.
		OperatePreference.EditStringPreference("password", "stale");
		page.gotoDelete(mine.id);
		confirm();
		assertEquals("您的登录信息有问题，请退出后重新登录", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.topics.topic(mine.id));
	}

	@Test
	public void myTopicsDeletesOwnTopicAndComment() throws InterruptedException {
		Accounts.User me = loggedIn("uilOwner");
		me.password = "pw&l 1";
		OperatePreference.EditStringPreference("password", me.password);
		// Two topics are created so that one can be deleted while the other keeps the comment
		// deleted afterwards.
		Topics.Topic topic = topicOf(me), gone = topicOf(me);
		Topics.Comment comment = server.topics.addComment(topic, me.id, -1, "评论", "", new ArrayList<Topics.Image>());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserIndexInfoList.class);
		// Type 3 selects the topic list, which the asserted asset URL (MyUserCenterListHuaTi.html)
		// confirms.
		intent.putExtra("type", 3);
		UserIndexInfoList activity = Robolectric.buildActivity(UserIndexInfoList.class, intent).setup().get();
		WebView view = (WebView) activity.findViewById(R.id.myWebview_userindex);
		assertEquals("file:///android_asset/App/UserCenter/MyUserCenterListHuaTi.html", shadowOf(view).getLastLoadedUrl());
		UserIndexInfoList.JSInterface page = bridge(activity, R.id.myWebview_userindex);
		fromPage(() -> page.gotoDelete(gone.id));
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.topics.topic(gone.id));

		fromPage(() -> page.gotoDeleteComment(comment.id));
		confirm();
		// Deleting a comment uses the same page call as a topic, removing its list item and
		// refreshing the user info.
		assertEquals("javascript:$('#li" + comment.id + "').remove();getUserInfo();", shadowOf(view).getLastLoadedUrl());
		assertFalse(server.topics.topic(topic.id).comments.contains(comment));
	}
}
