/*
 * Exercises the message screens against the stub server: marking one module or all messages read,
 * clearing messages from settings, the unread badge, and which screen each message opens. Tests
 * log a user in, seed unread messages per module through `server.messages`, and open screens
 * through the page bridges. `opened` follows each started intent into the next screen, and
 * `markRead` checks both the toast and the page reload. Counts from `server.messages.unread` show
 * which modules a screen cleared.
 */
package com.valnelor.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivanex.Activity.MainActivity;
import com.brivanex.Activity.TopicContent;
import com.brivanex.Activity.UserIndexContent;
import com.brivanex.Activity.UserSetting;
import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Accounts;
import stubserver.Topics;

/** The message screens: marking a module read, all read, and what a message opens. */
public class MessageTest extends ScreenTest {

	private static WebView page(Activity activity) {
		// All message screens here put their page in a web view with this same id, so one lookup
		// serves them all.
		return (WebView) activity.findViewById(R.id.myWebview_userindex_content);
	}

	/** Opens the screen that `from` started, with the intent it gave. */
	private static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is asserted first, so a wrong target fails here rather than when the wrong
		// screen is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Presses the screen's "mark read" button and checks it reported success. */
	private static void markRead(Activity activity, int userId) {
		activity.findViewById(R.id.btnSetRead).performClick();
		// The success toast is only read after the main looper drains, so the server round trip
		// has finished by then.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经全部设置为已读", ShadowToast.getTextOfLatestToast());
		// A successful mark reloads the page with `init` and the logged-in user's id.
		assertEquals("javascript:init(" + userId + ");", shadowOf(page(activity)).getLastLoadedUrl());
	}

	@Test
	public void eachListMarksItsModuleReadAndMessageMarksAll() {
		Accounts.User me = loggedIn("msgReader");
		// Five unread messages are seeded, one each in modules 3, 5, 6, 8 and 9.
		for (int module : new int[] { 3, 5, 6, 8, 9 }) {
			server.messages.add(me.id, module);
		}
		Message messages = Robolectric.buildActivity(Message.class).setup().get();
		Message.JSInterface list = bridge(messages, R.id.myWebview_userindex_content);

		// The third argument picks the list screen: module 5 opens the follow list. Marking it
		// drops unread from 5 to 4, so only module 5 was cleared.
		list.gotoMessageContent(1, 0, 5, 0, 0, 0);
		markRead(opened(messages, MessageGuanZhuList.class), me.id);
		assertEquals(4, server.messages.unread(me.id));
		// Module 9 opens the like list, and unread falls from 4 to 2. That list clears both
		// modules 8 and 9.
		list.gotoMessageContent(2, 0, 9, 0, 0, 0);
		markRead(opened(messages, MessageZanList.class), me.id);
		assertEquals(2, server.messages.unread(me.id));
		// Module 6 opens the system list, leaving 1 unread.
		list.gotoMessageContent(3, 0, 6, 0, 0, 0);
		markRead(opened(messages, MessageSystemList.class), me.id);
		assertEquals(1, server.messages.unread(me.id));
		// The last message, in module 3, is cleared by the message screen's own button, which
		// marks everything read.
		markRead(messages, me.id);
		assertEquals(0, server.messages.unread(me.id));
	}

	@Test
	public void commentMessageAnsweredIsMarkedReplied() {
		Accounts.User me = loggedIn("msgReplier");
		// The new topic's id is passed as the last bridge argument so the message opens that
		// topic.
		Topics.Topic topic = server.topics.addTopic(me.id, 1, "求助", "孕吐怎么办", "", "", new ArrayList<Topics.Image>());
		ActivityController<Message> messages = Robolectric.buildActivity(Message.class).setup();
		((Message.JSInterface) bridge(messages.get(), R.id.myWebview_userindex_content)).gotoMessageContent(12, 0, 3, 0, 0, topic.id);
		TopicContent content = opened(messages.get(), TopicContent.class);
		// Pausing the message screen before the reply flow means the `resume` below runs its
		// resume handling, which is what should show the replied mark.
		messages.pause();
		((TopicContent.JSInterface) bridge(content, R.id.myWebView_topiccontent)).gotoAddReply(0, "msgReplier", 1);
		Intent reply = shadowOf(content).getNextStartedActivity();
		// Result code 1 with no data is fed back to `TopicContent` for the reply request it
		// started.
		shadowOf(content).receiveResult(reply, 1, null);
		messages.resume();
		// The mark's id, 12, is the message id given as the first argument to
		// `gotoMessageContent`.
		assertEquals("javascript:$('#replyed12').show();", shadowOf(page(messages.get())).getLastLoadedUrl());
	}

	@Test
	public void markReadFailsWithoutALogin() {
		Message messages = Robolectric.buildActivity(Message.class).setup().get();
		messages.findViewById(R.id.btnSetRead).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no user logged in, marking read ends in the failure toast instead of the success
		// one.
		assertEquals("设置失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadBadgeDropsOnceAModuleIsRead() {
		Accounts.User me = loggedIn("msgBadge");
		server.messages.add(me.id, 5);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The badge count comes from a request that finishes only once the looper drains.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) main.get().findViewById(R.id.txtMessageNum)).getText().toString());

		main.pause();
		// The main screen is paused while the follow list marks module 5 read, so it comes back
		// through `resume`.
		markRead(Robolectric.buildActivity(MessageGuanZhuList.class).setup().get(), me.id);
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();
		// With zero unread after the resume refresh, the whole badge view hides rather than
		// showing "0".
		assertEquals(View.GONE, main.get().findViewById(R.id.viewMessageNum).getVisibility());
	}

	@Test
	public void likeOpensItsContentAndTheLikedTopic() {
		loggedIn("msgLiked");
		MessageZanList likes = Robolectric.buildActivity(MessageZanList.class).setup().get();
		MessageZanList.JSInterface list = bridge(likes, R.id.myWebview_userindex_content);

		// The second argument, 321, is carried into the like content screen and comes back in its
		// `init(321,0)` call.
		list.gotoMessageContent(1, 321, 8, 0);
		MessageZanContent content = opened(likes, MessageZanContent.class);
		WebView view = page(content);
		assertEquals("file:///android_asset/App/UserCenter/MessageZanContent.html", shadowOf(view).getLastLoadedUrl());
		// Robolectric does not load the page itself, so `onPageFinished` is called by hand to
		// trigger the script the screen sends after loading.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertEquals("javascript:init(321,0)", shadowOf(view).getLastLoadedUrl());
		MessageZanContent.JSInterface contentPage = bridge(content, R.id.myWebview_userindex_content);
		// The liked item's source opens `TopicContent` with the same id as its "TopicID" extra.
		contentPage.GoToSource(321);
		Intent source = shadowOf(content).getNextStartedActivity();
		assertEquals(TopicContent.class.getName(), source.getComponent().getClassName());
		assertEquals(321, source.getIntExtra("TopicID", 0));
	}

	@Test
	public void systemNoticeOpensItsOperatePage() {
		loggedIn("msgSystem");
		MessageSystemList notices = Robolectric.buildActivity(MessageSystemList.class).setup().get();
		MessageSystemList.JSInterface list = bridge(notices, R.id.myWebview_userindex_content);

		// For a "theme:55" notice of kind 7, the title is set from the kind, and the page later
		// gets `init(7,'55')`: the kind and the text after the colon.
		list.gotosystemcontent(1, 0, 6, 0, 7, "theme:55");
		MessageOperate operate = opened(notices, MessageOperate.class);
		WebView view = (WebView) operate.findViewById(R.id.myWebview);
		assertEquals("恭喜成为管理员", ((TextView) operate.findViewById(R.id.txtBarTitle)).getText().toString());
		assertEquals("file:///android_asset/App/UserCenter/MessageInfo.html", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertEquals("javascript:mOutput.init(7,'55');", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void systemNoticeOfATopicOpensThatTopic() {
		// No login is set; a "topic:321" notice of kind 6 still opens `TopicContent` with TopicID
		// 321.
		MessageSystemList notices = Robolectric.buildActivity(MessageSystemList.class).setup().get();
		((MessageSystemList.JSInterface) bridge(notices, R.id.myWebview_userindex_content)).gotosystemcontent(2, 0, 6, 0, 6, "topic:321");
		Intent topic = shadowOf(notices).getNextStartedActivity();
		assertEquals(TopicContent.class.getName(), topic.getComponent().getClassName());
		assertEquals(321, topic.getIntExtra("TopicID", 0));
	}

	@Test
	public void userIndexContentMarksAllRead() {
		Accounts.User me = loggedIn("clearContent");
		server.messages.add(me.id, 3);
		server.messages.add(me.id, 6);
		UserIndexContent activity = Robolectric.buildActivity(UserIndexContent.class).setup().get();
		activity.findViewById(R.id.btnSetRead).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已经全部设置为已读", ShadowToast.getTextOfLatestToast());
		// This screen refreshes with `setIsRead()` rather than the `init` call the message lists
		// use.
		assertEquals("javascript:setIsRead();", shadowOf(page(activity)).getLastLoadedUrl());
		assertEquals(0, server.messages.unread(me.id));
	}

	@Test
	public void userSettingClearsMessagesOfAKnownUserOnly() {
		Accounts.User me = loggedIn("clearSetting");
		server.messages.add(me.id, 5);
		server.messages.add(me.id, 8);
		UserSetting.JSInterface settings = bridge(Robolectric.buildActivity(UserSetting.class).setup().get(), R.id.myWebview_userindex_content);
		// A clear for a known account succeeds and leaves no unread messages.
		settings.gotoClearMessage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.messages.unread(me.id));

		// The site refuses a user id it has no account for.
		OperatePreference.EditIntPreference("userid", 987654);
		// Seeding one message for the stored but unknown id shows that the refused clear left it
		// in place, so unread stays 1.
		server.messages.add(987654, 5);
		settings.gotoClearMessage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清除失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.messages.unread(987654));
	}
}
