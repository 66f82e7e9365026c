/*
 * Covers circles end to end: creating one with a picture, the refusals on create and edit, an
 * owner's edit, and the circle page's routes to topics, posting, the menu, member and admin lists,
 * and search. For each screen the test plays the page's side, calling the JavaScript interface
 * methods the page would call. It forwards results between screens with receiveResult and reads
 * the script each screen loads back into its WebView. Assertions on stored data go to the stub
 * server's topics and accounts, whose objects change in place when a screen saves.
 */
package com.valnelor.topic;

import static com.brivanex.Activity.TopicContentTest.button;
import static com.valnelor.topic.TopicAddNewTest.jpeg;
import static com.valnelor.topic.TopicAddNewTest.lastUrl;
import static com.valnelor.topic.TopicAddNewTest.pageFinished;
import static com.valnelor.topic.TopicAddNewTest.pickAndUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.brivanex.Activity.TopicContent;
import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Topics;

public class QuanZiTest extends ScreenTest {

	/**
	 * Creates a circle owned by the given user, with a 16×16 picture as its image and "旧简介" as its
	 * remark; the edit tests check whether that remark changed.
	 */
	private Topics.Theme circleOf(Accounts.User user) throws IOException {
		return server.topics.addTheme(user.id, user.userName + "圈", "旧简介",
				server.topics.addImage(Files.readAllBytes(jpeg(16, 16).toPath()), true));
	}

	private static String alertText() {
		// Returns the message of the latest alert dialog, the channel the screens use for create
		// results and some refusals.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void createsCircleWithPictureOnlyOnce() throws IOException, InterruptedException {
		Accounts.User user = loggedIn("lead1");
		TopicList list = Robolectric.buildActivity(TopicList.class).setup().get();
		list.findViewById(R.id.btnSort2).performClick();
		list.findViewById(R.id.btnAddQuanZi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		QuanZiAdd screen = Robolectric.buildActivity(QuanZiAdd.class, shadowOf(list).getNextStartedActivity()).setup().get();
		QuanZiAdd.JSInterface page = bridge(screen, R.id.myWebView);

		// Opening the picture pop-up from the page; pickAndUpload then chooses the album and
		// returns the addImg script. On this create screen the image id is in double quotes.
		fromPage(() -> page.addimg());
		Matcher img = Pattern.compile("addImg\\(\"(\\d+)\"").matcher(pickAndUpload(screen, jpeg(64, 48)));
		assertTrue(img.find());
		// The send tap only asks the page to hand over its fields; the test then makes the page's
		// addQuanZi call itself with the uploaded image id.
		screen.findViewById(R.id.btnSendTopic).performClick();
		assertEquals("javascript:mOutput.addQuanZi();", lastUrl(screen, R.id.myWebView));
		page.addQuanZi(Integer.parseInt(img.group(1)), "lead1辣妈圈", "分享穿搭");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("圈子“lead1辣妈圈”创建成功", alertText());
		// Confirming the success alert finishes the create screen with result 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(screen).getResultCode());
		Topics.Theme circle = server.topics.themeNamed("lead1辣妈圈");
		assertEquals(user.id, circle.userId);
		assertEquals("分享穿搭", circle.remark);
		// The stored circle's image path ends in the uploaded image's id, so the upload's image is
		// the one attached.
		assertTrue(circle.image.url.endsWith("/upload/theme/" + img.group(1) + ".jpg"));

		// A user may create one circle only, so a second tap shows a refusal alert naming the
		// existing circle and starts no screen.
		list.findViewById(R.id.btnAddQuanZi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("每位用户只能创建一个圈子，您已经创建了“lead1辣妈圈”", alertText());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void createAndEditRefusals() throws IOException {
		QuanZiAdd add = Robolectric.buildActivity(QuanZiAdd.class).setup().get();
		// While logged out, the send tap is refused with a toast before anything reaches the page.
		add.findViewById(R.id.btnSendTopic).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		loggedIn("lead2");
		add.findViewById(R.id.btnSendTopic).performClick();
		QuanZiAdd.JSInterface page = bridge(add, R.id.myWebView);
		// The first create is refused because a circle of that name exists; the second, with image
		// id 0, because a picture is required. Neither stores a circle.
		page.addQuanZi(0, "大杂烩", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("圈子“大杂烩”已经存在", ShadowToast.getTextOfLatestToast());
		page.addQuanZi(0, "lead2的圈", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请上传圈子图片", ShadowToast.getTextOfLatestToast());
		assertNull(server.topics.themeNamed("lead2的圈"));

		// The circle belongs to another account, so the logged-out-of-ownership edit is refused
		// and the remark stays unchanged.
		Topics.Theme circle = circleOf(server.accounts.add("lead2b@example.com", "x", "lead2b"));
		QuanZiEdit edit = Robolectric.buildActivity(QuanZiEdit.class, new Intent().putExtra("ThemeId", circle.id)).setup().get();
		edit.findViewById(R.id.btnSendTopic).performClick();
		((QuanZiEdit.JSInterface) bridge(edit, R.id.myWebView)).addQuanZi(0, circle.name, "被改了");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("只有圈主才能编辑圈子", ShadowToast.getTextOfLatestToast());
		assertEquals("旧简介", circle.remark);
	}

	@Test
	public void ownerEditsCircleAndItsPageRefreshes() throws IOException, InterruptedException {
		Topics.Theme circle = circleOf(loggedIn("lead3"));
		// The circle page reads lowercase "themeid" and "themename" extras, while the edit screen
		// above is built with "ThemeId".
		Intent intent = new Intent().putExtra("themeid", circle.id).putExtra("themename", circle.name);
		QuanZiContent content = Robolectric.buildActivity(QuanZiContent.class, intent).setup().get();
		((QuanZiContent.JSInterface) bridge(content, R.id.myWebView)).EditTheme();
		Intent editIntent = shadowOf(content).getNextStartedActivity();
		QuanZiEdit edit = Robolectric.buildActivity(QuanZiEdit.class, editIntent).setup().get();
		// The edit page is initialised with the circle id so it can load the current values.
		assertEquals("javascript:mOutput.init(" + circle.id + ")", pageFinished(edit, R.id.myWebView));
		QuanZiEdit.JSInterface page = bridge(edit, R.id.myWebView);

		fromPage(() -> page.addimg());
		// On the edit screen the image id in addImg is in single quotes, unlike the create screen.
		Matcher img = Pattern.compile("addImg\\('(\\d+)'").matcher(pickAndUpload(edit, jpeg(32, 32)));
		assertTrue(img.find());
		edit.findViewById(R.id.btnSendTopic).performClick();
		page.addQuanZi(Integer.parseInt(img.group(1)), circle.name, "新简介");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(edit).getResultCode());
		// The test reads the same circle object as before, so the saved remark and image id show
		// here without a fresh lookup.
		assertEquals("新简介", circle.remark);
		assertEquals(Integer.parseInt(img.group(1)), circle.image.id);
		// Result 1 from the edit screen makes the circle page reload its header info.
		shadowOf(content).receiveResult(editIntent, 1, null);
		assertEquals("javascript:mOutput.refreshQuanZiInfo();", lastUrl(content, R.id.myWebView));
	}

	@Test
	public void circlePageOpensTopicsPostingAndMenu() throws InterruptedException {
		Accounts.User user = loggedIn("qzc1");
		Intent intent = new Intent().putExtra("themeid", 1).putExtra("themename", "大杂烩");
		QuanZiContent content = Robolectric.buildActivity(QuanZiContent.class, intent).setup().get();
		// The circle page's init takes the user id first, then the circle id.
		assertEquals("javascript:mOutput.init(" + user.id + ",1)", pageFinished(content, R.id.myWebView));
		QuanZiContent.JSInterface page = bridge(content, R.id.myWebView);

		page.gotoContent(55);
		Intent topic = shadowOf(content).getNextStartedActivity();
		// A topic opened from a circle carries a flag marking where it came from.
		assertEquals(1, topic.getIntExtra("IsFromQuanZiContent", 0));
		TopicContent topicScreen = Robolectric.buildActivity(TopicContent.class, topic).setup().get();
		((TopicContent.JSInterface) bridge(topicScreen, R.id.myWebView_topiccontent)).goBackWhenRmeoveFromQuanZi();
		// The topic screen's result and data are passed back unchanged, and the circle page
		// answers by removing topic 55 from its list.
		shadowOf(content).receiveResult(topic, shadowOf(topicScreen).getResultCode(), shadowOf(topicScreen).getResultIntent());
		assertEquals("javascript:mOutput.removeTopic(55);", lastUrl(content, R.id.myWebView));

		page.gotoAddTopic();
		Intent post = shadowOf(content).getNextStartedActivity();
		assertEquals(TopicAddNew.class.getName(), post.getComponent().getClassName());
		// Posting from a circle passes the circle name on, so the new topic starts inside it.
		assertEquals("大杂烩", post.getStringExtra("ThemeName"));
		shadowOf(content).receiveResult(post, 1, null);
		assertEquals("javascript:mOutput.refresh();", lastUrl(content, R.id.myWebView));

		fromPage(() -> page.showMoreMenu());
		// The menu's block button opens a confirmation alert whose message is the button's own
		// label.
		button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "屏蔽圈子").performClick();
		assertEquals("屏蔽圈子", alertText());
	}

	@Test
	public void memberAndAdminListsOpenPeople() {
		Accounts.User user = loggedIn("qzg1");
		Intent intent = new Intent().putExtra("ThemeId", 1).putExtra("ThemeName", "大杂烩");
		QuanZiGuanZhuList members = Robolectric.buildActivity(QuanZiGuanZhuList.class, intent).setup().get();
		assertEquals("javascript:mOutput.init(" + user.id + ",1)", pageFinished(members, R.id.myWebView));
		((QuanZiGuanZhuList.JSInterface) bridge(members, R.id.myWebView)).gotoOtherUserCenter(7);
		assertEquals(7, shadowOf(members).getNextStartedActivity().getIntExtra("UserID", 0));

		// The same intent gains "admintype" 1, which switches the list to the admin page. Its init
		// puts the circle id first and quotes the user id.
		QuanZiGuanZhuList admins = Robolectric.buildActivity(QuanZiGuanZhuList.class, intent.putExtra("admintype", 1)).setup().get();
		assertEquals("file:///android_asset/App/topic/QuanZiAdminList.html", lastUrl(admins, R.id.myWebView));
		assertEquals("javascript:mOutput.init(1,'" + user.id + "')", pageFinished(admins, R.id.myWebView));
	}

	@Test
	public void searchOpensFoundCircle() {
		Accounts.User user = loggedIn("qzs1");
		QuanZiSearch search = Robolectric.buildActivity(QuanZiSearch.class).setup().get();
		assertEquals("javascript:mOutput.init(" + user.id + ")", pageFinished(search, R.id.myWebView));
		QuanZiSearch.JSInterface page = bridge(search, R.id.myWebView);
		page.gotoQuanZiContent(1, "大杂烩");
		// The search result opens the circle page with the chosen circle id, and goback finishes
		// the search screen.
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(QuanZiContent.class.getName(), found.getComponent().getClassName());
		assertEquals(1, found.getIntExtra("themeid", 0));
		page.goback();
		assertTrue(search.isFinishing());
	}
}
