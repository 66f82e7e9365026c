/*
 * Tests two actions reached from TopicContent's bridge: barring a replier from a topic, and
 * reporting a comment through the JuBao screen. Barring is confirmed in a dialog, needs a login,
 * and is then enforced when the barred user tries to reply in that topic. The report form refuses
 * an empty free text for one type, and accepts another type with its preset wording, storing the
 * reporter, the reported user and the topic and comment ids.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.valnelor.topic.TopicAddCommentNew;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Social;
import stubserver.Topics;

import java.util.ArrayList;

/** TopicContent's blacklist and its report through JuBao. */
public class TopicContentBarTest extends ScreenTest {

	/**
	 * The topic screen reads which topic to show from the TopicID extra.
	 */
	private static TopicContent open(int topicId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicContent.class);
		intent.putExtra("TopicID", topicId);
		return Robolectric.buildActivity(TopicContent.class, intent).setup().get();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void barsAReplierFromOnesTopic() throws InterruptedException {
		Accounts.User me = loggedIn("tcbOwner");
		Accounts.User replier = server.accounts.add("tcbReplier@example.com", "pw", "tcbReplier");
		Topics.Topic topic = server.topics.addTopic(me.id, 1, "求助", "孕吐", "", "", new ArrayList<Topics.Image>());
		TopicContent.JSInterface page = bridge(open(topic.id), R.id.myWebView_topiccontent);
		fromPage(() -> page.JinYan(replier.id));
		// Barring is sent only when the positive button of the confirmation dialog is pressed.
		confirm();
		assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.social.barred(me.id, replier.id));

		// The barred user's reply in that topic is refused.
		OperatePreference.EditIntPreference("userid", replier.id);
		OperatePreference.EditStringPreference("password", replier.password);
		Intent intent = new Intent().putExtra("TopicID", topic.id).putExtra("replyname", me.userName);
		TopicAddCommentNew reply = Robolectric.buildActivity(TopicAddCommentNew.class, intent).setup().get();
		((TopicAddCommentNew.JSInterface) bridge(reply, R.id.myWebView)).addComment("顶", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您已被楼主禁言，24小时内不能回复", ShadowToast.getTextOfLatestToast());
		// The refused reply is not stored in the topic.
		assertEquals(0, topic.comments.size());
	}

	@Test
	public void barNeedsLogin() {
		// Topic 7002 is not created here; since no one is logged in, pressing confirm yields only
		// the login toast.
		TopicContent.JSInterface page = bridge(open(7002), R.id.myWebView_topiccontent);
		page.JinYan(1001);
		confirm();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsACommentAndRefusesAnEmptyFreeText() {
		Accounts.User me = loggedIn("tcbReporter");
		Accounts.User author = server.accounts.add("tcbAuthor@example.com", "pw", "tcbAuthor");
		TopicContent topic = open(7003);
		TopicContent.JSInterface page = bridge(topic, R.id.myWebView_topiccontent);
		// Reporting comment 88 by that author opens the JuBao screen, which receives the ids it
		// later stores.
		page.JuBao(88, author.id, author.userName);
		Intent opened = shadowOf(topic).getNextStartedActivity();
		assertEquals(JuBao.class.getName(), opened.getComponent().getClassName());
		JuBao report = Robolectric.buildActivity(JuBao.class, opened).setup().get();
		JuBao.JSInterface form = bridge(report, R.id.myWebView);
		int before = server.social.reports().size();

		// Type 5 with empty text is refused with a toast and nothing is stored.
		form.gotoJuBao(5, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.social.reports().size());

		// Type 4 with empty text is accepted, and its preset wording is saved as the feedback.
		form.gotoJuBao(4, "");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog thanks = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("感谢您的举报，我们会尽快处理", shadowOf(thanks).getMessage().toString());
		Social.Report stored = server.social.reports().get(before);
		// All the stored fields are joined into one string, so a mismatch shows every field at
		// once: reporter>author, the feedback, then 4/7003/88.
		assertEquals(me.id + ">" + author.id + " 骂人、寻衅滋事 4/7003/88", stored.userId + ">" + stored.reportedUserId + " "
				+ stored.feedback + " " + stored.bankuaiId + "/" + stored.themeId + "/" + stored.commentId);
		// Pressing the positive button on the thanks dialog closes the report screen.
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(report.isFinishing());
	}
}
