/*
 * Tests replying to a topic from the topic screen: a comment with a picture is stored under the
 * topic by the logged-in user and leaves an unread message for the topic's owner. Empty text, a
 * logged-out user and a missing topic are each refused with a toast and store nothing. A link is
 * set on the page only when the link screen returns result 1, and it is sent with the comment. The
 * upload and URL helpers come from TopicAddNewTest.
 */
package com.valnelor.topic;

import static com.valnelor.topic.TopicAddNewTest.jpeg;
import static com.valnelor.topic.TopicAddNewTest.lastUrl;
import static com.valnelor.topic.TopicAddNewTest.pickAndUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivanex.Activity.TopicContent;
import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Topics;

public class TopicAddCommentNewTest extends ScreenTest {

	/**
	 * Creates a topic in circle 1 owned by a separate account, so the commenter and the owner
	 * differ and the owner's unread messages can be counted.
	 */
	private Topics.Topic topicOf(String owner) {
		Accounts.User user = server.accounts.add(owner + "@example.com", "x", owner);
		return server.topics.addTopic(user.id, 1, "求助", "孕吐怎么办", "", "", new ArrayList<Topics.Image>());
	}

	private TopicContent content(Topics.Topic topic) {
		Intent intent = new Intent().putExtra("TopicID", topic.id);
		return Robolectric.buildActivity(TopicContent.class, intent).setup().get();
	}

	@Test
	public void commentWithPictureReachesTopicAndTellsOwner() throws IOException, InterruptedException {
		Topics.Topic topic = topicOf("asker1");
		Accounts.User me = loggedIn("helper1");
		TopicContent content = content(topic);
		((TopicContent.JSInterface) bridge(content, R.id.myWebView_topiccontent)).gotoAddReply(0, "asker1", 1);
		Intent reply = shadowOf(content).getNextStartedActivity();
		TopicAddCommentNew screen = Robolectric.buildActivity(TopicAddCommentNew.class, reply).setup().get();
		TopicAddCommentNew.JSInterface page = bridge(screen, R.id.myWebView);

		fromPage(() -> page.addimg(3));
		Matcher img = Pattern.compile("addImg\\('(\\d+)'").matcher(pickAndUpload(screen, jpeg(30, 60)));
		assertTrue(img.find());
		// The picture goes as the image id string taken from the upload's addImg script.
		page.addComment("多吃点苏打饼干", img.group(1));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, shadowOf(screen).getResultCode());
		Topics.Comment comment = topic.comments.get(0);
		assertEquals(me.id, comment.userId);
		// The test expects replyTo -1 for this reply, which was started with 0 as its first
		// argument.
		assertEquals(-1, comment.replyTo);
		assertEquals(Integer.parseInt(img.group(1)), comment.images.get(0).id);
		// Exactly one unread message must reach the topic's owner.
		assertEquals(1, server.messages.unread(topic.userId));
		shadowOf(content).receiveResult(reply, 1, null);
		// Result 1 from the comment screen makes the topic page run its success hook.
		assertEquals("javascript:mOutput.commentSuccess();", lastUrl(content, R.id.myWebView_topiccontent));
	}

	@Test
	public void commentRefusedWhenEmptyLoggedOutOrTopicGone() throws InterruptedException {
		Topics.Topic topic = topicOf("asker2");
		Intent intent = new Intent().putExtra("TopicID", topic.id).putExtra("replyname", "asker2");
		TopicAddCommentNew screen = Robolectric.buildActivity(TopicAddCommentNew.class, intent).setup().get();
		TopicAddCommentNew.JSInterface page = bridge(screen, R.id.myWebView);
		// Commenting while logged out is refused before anything is sent.
		fromPage(() -> page.addComment("顶", ""));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		loggedIn("helper2");
		// Text of spaces only counts as empty and is refused.
		page.addComment("  ", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// The same intent is reused with TopicID 0, a topic the server does not have, so the
		// comment is refused as a missing topic.
		intent.putExtra("TopicID", 0);
		screen = Robolectric.buildActivity(TopicAddCommentNew.class, intent).setup().get();
		((TopicAddCommentNew.JSInterface) bridge(screen, R.id.myWebView)).addComment("顶", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("话题不存在或已被删除", ShadowToast.getTextOfLatestToast());
		// None of the three refusals stored a comment or left the owner a message.
		assertEquals(0, topic.comments.size());
		assertEquals(0, server.messages.unread(topic.userId));
	}

	@Test
	public void linkIsSetOnlyWhenTheLinkScreenGivesOneAndIsSentWithTheComment() {
		Topics.Topic topic = topicOf("asker3");
		loggedIn("helper3");
		Intent intent = new Intent().putExtra("TopicID", topic.id);
		TopicAddCommentNew screen = Robolectric.buildActivity(TopicAddCommentNew.class, intent).setup().get();
		((TopicAddCommentNew.JSInterface) bridge(screen, R.id.myWebView)).gotoAddLink();
		Intent link = shadowOf(screen).getNextStartedActivity();
		// Result 0 means the link screen gave nothing, so the page keeps its last loaded page and
		// no setLink script runs.
		shadowOf(screen).receiveResult(link, 0, null);
		assertEquals("file:///android_asset/App/topic/TopicAddComment.html", lastUrl(screen, R.id.myWebView));
		((TopicAddCommentNew.JSInterface) bridge(screen, R.id.myWebView)).gotoAddLink();
		// Result 1 with "Link" and "LinkName" extras puts both values into the page's setLink
		// call.
		shadowOf(screen).receiveResult(link, 1, new Intent().putExtra("Link", "http://www.site.example/a").putExtra("LinkName", "攻略"));
		assertEquals("javascript:setLink('http://www.site.example/a','攻略')", lastUrl(screen, R.id.myWebView));
		((TopicAddCommentNew.JSInterface) bridge(screen, R.id.myWebView)).addComment("看这个", "");
		shadowOf(Looper.getMainLooper()).idle();
		// The link set on the page is stored with the comment, name included.
		assertEquals("http://www.site.example/a", topic.comments.get(0).link);
		assertEquals("攻略", topic.comments.get(0).linkName);
	}
}
