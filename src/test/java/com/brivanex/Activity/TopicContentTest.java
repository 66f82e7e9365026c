/*
 * Robolectric tests for the topic content screen. Each test builds a topic with one comment on the
 * stub server, opens TopicContent with that topic's TopicID, and calls its JavaScript bridge the
 * way the page would. It then clicks through the dialogs that appear and checks the URL the
 * WebView last loaded against the stub server's state. Some flows carry on into the screens the
 * bridge starts: the two-person reply thread, the reply editor, the in-app browser and the
 * show-off detail page. The helpers find buttons inside dialogs, build and open topics, and read
 * the last loaded URL.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.brivanex.ScreenTest;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.topic.TopicAddCommentNew;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Accounts;
import stubserver.Topics;

public class TopicContentTest extends ScreenTest {

	/** The button with this text in a dialog's views, or null. */
	public static Button button(View view, String text) {
		// Text is compared through toString because getText returns a CharSequence, so only an
		// exact string match counts.
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
		// through to null. Children are searched depth-first in order, and the first match
		// anywhere in a subtree wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Returning null, rather than throwing, lets tests assert that a menu entry is absent.
		return null;
	}

	private static Button menuItem(String text) {
		// Only the most recently shown dialog is searched, so this must run after the menu has
		// been opened and before any other dialog appears.
		return button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private Topics.Topic topic(Accounts.User owner, Accounts.User commenter) {
		// The topic belongs to owner. The tests refer to its single comment, added next by
		// commenter, as comments.get(0).
		Topics.Topic topic = server.topics.addTopic(owner.id, 1, "晒B超", "12周了", "", "", new ArrayList<Topics.Image>());
		server.topics.addComment(topic, commenter.id, -1, "广告", "", new ArrayList<Topics.Image>());
		return topic;
	}

	private TopicContent open(Topics.Topic topic) {
		// setup() takes the activity through create, start and resume, so the WebView and its
		// bridge exist before the test drives them.
		return Robolectric.buildActivity(TopicContent.class, new Intent().putExtra("TopicID", topic.id)).setup().get();
	}

	private String lastUrl(TopicContent content) {
		return shadowOf((WebView) content.findViewById(R.id.myWebView_topiccontent)).getLastLoadedUrl();
	}

	@Test
	public void ownerDeletesCommentThroughMoreMenu() throws InterruptedException {
		Accounts.User owner = loggedIn("tcowner1");
		Accounts.User other = server.accounts.add("tcother1@example.com", "x", "tcother1");
		Topics.Topic topic = topic(owner, other);
		int commentId = topic.comments.get(0).id;
		TopicContent content = open(topic);
		TopicContent.JSInterface page = bridge(content, R.id.myWebView_topiccontent);
		// The owner opens the more menu on someone else's comment; with these flag arguments the
		// menu offers 删除.
		fromPage(() -> page.showMoreMenu(commentId, other.id, "tcother1", 1, 0));
		menuItem("删除").performClick();
		// The delete asks for confirmation first; the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Draining the main looper lets the delete's result reach the screen before the assertions
		// run.
		shadowOf(Looper.getMainLooper()).idle();

		// On success the screen tells the page which comment to drop by calling deleteSuccess with
		// its id.
		assertEquals("javascript:mOutput.deleteSuccess(" + commentId + ")", lastUrl(content));
		assertEquals(0, topic.comments.size());
	}

	@Test
	public void commentInSomeoneElsesTopicIsNotDeleted() throws InterruptedException {
		Accounts.User owner = server.accounts.add("tcowner2@example.com", "x", "tcowner2");
		Accounts.User commenter = server.accounts.add("tcother2@example.com", "x", "tcother2");
		Topics.Topic topic = topic(owner, commenter);
		// The visitor logs in after the topic is built, so the current user owns neither the topic
		// nor the comment.
		loggedIn("tcvisitor2");
		TopicContent content = open(topic);
		TopicContent.JSInterface page = bridge(content, R.id.myWebView_topiccontent);
		fromPage(() -> page.deleteComment(topic.comments.get(0).id));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The server refuses the delete, and the screen reports it in a new dialog instead of
		// touching the page.
		assertEquals("删除失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, topic.comments.size());
	}

	@Test
	public void menuWithoutDeleteOpensTalkAndReplyThereTellsCommenter() {
		Accounts.User owner = server.accounts.add("tcowner3@example.com", "x", "tcowner3");
		Accounts.User commenter = server.accounts.add("tcother3@example.com", "x", "tcother3");
		Topics.Topic topic = topic(owner, commenter);
		int commentId = topic.comments.get(0).id;
		Accounts.User me = loggedIn("tcreplier3");
		TopicContent content = open(topic);
		((TopicContent.JSInterface) bridge(content, R.id.myWebView_topiccontent)).showMoreMenu(commentId, commenter.id, "tcother3", 0, 1);
		assertNull(menuItem("删除"));
		menuItem("查看两人对话").performClick();
		Intent talk = shadowOf(content).getNextStartedActivity();
		// The conversation screen is opened for the same topic, and the comment id shows up below
		// in the page URL it loads.
		assertEquals(topic.id, talk.getIntExtra("TopicID", 0));

		TopicCommentAllReply replies = Robolectric.buildActivity(TopicCommentAllReply.class, talk).setup().get();
		WebView page = (WebView) replies.findViewById(R.id.myWebView);
		assertEquals(Config.URL_TOPIC_CONTENT_ALL_REPLY + commentId, shadowOf(page).getLastLoadedUrl());
		((TopicCommentAllReply.JSInterface) bridge(replies, R.id.myWebView)).gotoAddReply(commentId, "tcother3", 2);
		Intent reply = shadowOf(replies).getNextStartedActivity();
		TopicAddCommentNew screen = Robolectric.buildActivity(TopicAddCommentNew.class, reply).setup().get();
		((TopicAddCommentNew.JSInterface) bridge(screen, R.id.myWebView)).addComment("同意楼上", "");
		shadowOf(Looper.getMainLooper()).idle();

		// Index 1 is the new reply, since index 0 is the comment built by topic().
		Topics.Comment answer = topic.comments.get(1);
		assertEquals(me.id, answer.userId);
		assertEquals(commentId, answer.replyTo);
		assertEquals("tcother3", answer.replyName);
		// The person being replied to gets one unread message for this reply.
		assertEquals(1, server.messages.unread(commenter.id));
		assertEquals(2, server.messages.unread(owner.id)); // the first comment and this reply in the topic
		// Loading a blank page first means the following assertion can only pass if the returned
		// result made the thread reload.
		page.loadUrl("about:blank");
		// Simulates the editor finishing with result code 1 for the request that started it.
		shadowOf(replies).receiveResult(reply, 1, null);
		assertEquals(Config.URL_TOPIC_CONTENT_ALL_REPLY + commentId, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void outsideLinkOpensAfterTheWarning() throws InterruptedException {
		// An owner id of 0 is used because this test only needs a topic to open, not a real
		// account.
		TopicContent content = open(server.topics.addTopic(0, 1, "链接", "看这里", "", "", new ArrayList<Topics.Image>()));
		TopicContent.JSInterface page = bridge(content, R.id.myWebView_topiccontent);
		fromPage(() -> page.NeedGoToUrl("http://news.example/1.html"));
		// An outside link is only followed after the user accepts the warning dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(content).getNextStartedActivity();
		assertEquals(PageBrowserNew.class.getName(), opened.getComponent().getClassName());
		// The in-app browser is asked to show its ad, and the target URL is passed through the
		// htmlurl1 preference rather than the intent.
		assertEquals(1, opened.getIntExtra("ShowAD", 0));
		assertEquals("http://news.example/1.html", OperatePreference.getStringPreference("htmlurl1", ""));
	}

	@Test
	public void showOffPostOpensItsPage() {
		TopicContent content = open(server.topics.addTopic(0, 1, "晒单", "好用", "", "", new ArrayList<Topics.Image>()));
		((TopicContent.JSInterface) bridge(content, R.id.myWebView_topiccontent)).gotoShaiDan(77);
		Intent intent = shadowOf(content).getNextStartedActivity();
		ShaiDanDetail detail = Robolectric.buildActivity(ShaiDanDetail.class, intent).setup().get();
		// The detail URL is the configured prefix with the id appended, so gotoShaiDan(77) ends in
		// 77.
		assertEquals(Config.URL_SHAIDAN_DETAILS + 77,
				shadowOf((WebView) detail.findViewById(R.id.myWebView_shaidancontent)).getLastLoadedUrl());
	}
}
