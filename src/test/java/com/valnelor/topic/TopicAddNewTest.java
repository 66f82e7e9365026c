/*
 * Tests posting a topic and provides helpers the other topic tests import. jpeg makes a real album
 * photo. pickAndUpload drives the photo pop-up and picker answer and waits for the addImg script.
 * pageFinished stands in for the WebView's load callback, and lastUrl reads the last script or
 * page a screen loaded. The tests cover a post with a picture, a chosen circle and a link, quote
 * escaping on the way into page scripts, deletion limited to the owner, and the refusals for a
 * logged-out user, an empty title and a stale password.
 */
package com.valnelor.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.Activity.UserIndex;
import com.brivanex.CPublic.Bimp;
import com.brivanex.ScreenTest;
import com.brivanex.Wait;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.getphoto.GetPicActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Topics;

public class TopicAddNewTest extends ScreenTest {
	/** A real small JPEG on the device, as the album holds it. */
	public static File jpeg(int width, int height) throws IOException {
		// The file holds a real encoded JPEG of the given size, so the screen's decoding and
		// upload work on true image data.
		File file = File.createTempFile("album", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Chooses the album in the open pop-up, answers as GetPicActivity does, and returns the script the upload ends in. */
	public static String pickAndUpload(Activity screen, File file) {
		// Picks the album item in the latest pop-up, so the caller must have opened the pop-up
		// first.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(GetPicActivity.class.getName(), picker.getComponent().getClassName());
		// The path goes into Bimp.drr before result 1 is delivered, as the picker's selection
		// would be.
		Bimp.drr.add(file.getPath());
		shadowOf(screen).receiveResult(picker, 1, null);
		WebView page = (WebView) screen.findViewById(R.id.myWebView);
		// The addImg script appears only after the upload has finished, so this waits for it.
		Wait.until(() -> shadowOf(page).getLastLoadedUrl().contains("addImg("));
		return shadowOf(page).getLastLoadedUrl();
	}

	/** Tells the screen its page has loaded, as the WebView does; returns the script the screen then runs. */
	public static String pageFinished(Activity screen, int webViewId) {
		WebView page = (WebView) screen.findViewById(webViewId);
		// onPageFinished is called with the last loaded URL, so it must be the screen's page, not
		// a script. The screen's answer replaces that URL, and it is read back.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		return shadowOf(page).getLastLoadedUrl();
	}

	public static String lastUrl(Activity screen, int webViewId) {
		return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void postsTopicWithPictureAndListReloads() throws IOException, InterruptedException {
		Accounts.User user = loggedIn("poster1");
		TopicList list = Robolectric.buildActivity(TopicList.class).setup().get();
		// The list's send button opens the add screen, and its result is passed back below.
		list.findViewById(R.id.btnSendTopic).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		TopicAddNew screen = Robolectric.buildActivity(TopicAddNew.class, add).setup().get();
		TopicAddNew.JSInterface page = bridge(screen, R.id.myWebView);

		fromPage(() -> page.addimg(9));
		// The addImg script carries the image id and its stored URL, and the width and height 40
		// and 30 must match the 40×30 photo.
		Matcher img = Pattern.compile("addImg\\('(\\d+)','([^']+)','40','30'\\)").matcher(pickAndUpload(screen, jpeg(40, 30)));
		assertTrue(img.find());
		page.addTopic("第一次胎动", "今天感觉到了", img.group(1), 2, 0, "");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		Topics.Topic topic = server.topics.topicsOf(user.id).get(0);
		assertEquals("第一次胎动", topic.title);
		// No circle is chosen on this screen, and the test expects the topic in circle 1.
		assertEquals(1, topic.themeId);
		assertEquals(img.group(2), topic.images.get(0).url);
		shadowOf(list).receiveResult(add, 1, null);
		// Result 1 makes the list reload its newest topics.
		assertEquals("javascript:gotoSort(1,0);", lastUrl(list, R.id.myWebView_topic));
	}

	@Test
	public void chosenCircleAndLinkGoWithTopic() throws IOException {
		Accounts.User user = loggedIn("poster2");
		Topics.Theme circle = server.topics.addTheme(server.accounts.add("lead2@example.com", "x", "lead2").id, "双胞胎妈妈", "",
				server.topics.addImage(Files.readAllBytes(jpeg(8, 8).toPath()), true));
		TopicAddNew screen = Robolectric.buildActivity(TopicAddNew.class).setup().get();
		TopicAddNew.JSInterface page = bridge(screen, R.id.myWebView);

		page.gotoTheme();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		TopicAddChooseTheme chooser = Robolectric.buildActivity(TopicAddChooseTheme.class, choose).setup().get();
		((TopicAddChooseTheme.JSInterface) bridge(chooser, R.id.myWebView)).setTheme(circle.id, circle.name);
		// The chooser's result and data are forwarded unchanged, and the screen reinitialises its
		// page with the chosen id and quoted name.
		shadowOf(screen).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("javascript:init(" + circle.id + ",'双胞胎妈妈')", lastUrl(screen, R.id.myWebView));

		page.gotoAddLink();
		Intent addUrl = shadowOf(screen).getNextStartedActivity();
		TopicAddUrl linker = linkFromBrowser(addUrl, "http://www.babyguide.example/mob/twins.html");
		assertEquals("javascript:setLink('http://www.babyguide.example/mob/twins.html')", lastUrl(linker, R.id.myWebView));
		((TopicAddUrl.JSInterface) bridge(linker, R.id.myWebView)).addLink("http://www.babyguide.example/mob/twins.html", "双胞胎攻略");
		// The link screen's result carries the link and its name back to the add screen, and
		// addTopic then sends them.
		shadowOf(screen).receiveResult(addUrl, shadowOf(linker).getResultCode(), shadowOf(linker).getResultIntent());

		// An empty image id posts with no picture.
		page.addTopic("一起带娃", "欢迎交流", "", 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		Topics.Topic topic = server.topics.topicsOf(user.id).get(0);
		assertEquals(circle.id, topic.themeId);
		assertEquals("http://www.babyguide.example/mob/twins.html", topic.link);
		assertEquals("双胞胎攻略", topic.linkName);
	}

	@Test
	public void circleNameAndLinksWithQuotesReachThePageWhole() {
		Intent intent = new Intent().putExtra("ThemeId", 7).putExtra("ThemeName", "Mom's圈");
		TopicAddNew screen = Robolectric.buildActivity(TopicAddNew.class, intent).setup().get();
		// The name arrives in the page script with its apostrophe escaped: Mom's圈 becomes
		// 'Mom\'s圈' in JavaScript, so the quote cannot end the string early.
		assertEquals("javascript:init(7,'Mom\\'s圈')", pageFinished(screen, R.id.myWebView));
		((TopicAddNew.JSInterface) bridge(screen, R.id.myWebView)).gotoAddLink();
		Intent addUrl = shadowOf(screen).getNextStartedActivity();
		TopicAddUrl linker = linkFromBrowser(addUrl, "http://www.babyguide.example/find?q=mother%27s+day&t='new'");
		assertEquals("javascript:setLink('http://www.babyguide.example/find?q=mother\\u002527s+day&t=\\'new\\'')", lastUrl(linker, R.id.myWebView));
		((TopicAddUrl.JSInterface) bridge(linker, R.id.myWebView)).addLink("http://www.babyguide.example/mom's", "妈妈's攻略");
		shadowOf(screen).receiveResult(addUrl, shadowOf(linker).getResultCode(), shadowOf(linker).getResultIntent());
		// The name returned from the link screen has its apostrophes escaped the same way as the
		// link.
		assertEquals("javascript:setLink('http://www.babyguide.example/mom\\'s','妈妈\\'s攻略')", lastUrl(screen, R.id.myWebView));
	}

	@Test
	public void postedTopicIsDeletedByItsOwnerOnly() {
		Accounts.User owner = loggedIn("poster4");
		TopicAddNew screen = Robolectric.buildActivity(TopicAddNew.class).setup().get();
		((TopicAddNew.JSInterface) bridge(screen, R.id.myWebView)).addTopic("转让婴儿床", "九成新", "", 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		int topicId = server.topics.topicsOf(owner.id).get(0).id;

		// Logged in as another user, deleting the owner's topic fails with a toast.
		loggedIn("poster4b");
		deleteFromUserCentre(topicId);
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// Putting back the owner's id and password in preferences is enough to act as the owner;
		// the delete then removes the topic's row, refreshes the user info and removes the topic
		// from the server.
		OperatePreference.EditIntPreference("userid", owner.id);
		OperatePreference.EditStringPreference("password", owner.password);
		assertEquals("javascript:$('#li" + topicId + "').remove();getUserInfo();", deleteFromUserCentre(topicId));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.topics.topic(topicId));
	}

	/** The link screen TopicAddNew started, after the user shared `url` from its browser. */
	private TopicAddUrl linkFromBrowser(Intent addUrl, String url) {
		// Opens the link screen, has it open the in-app browser at the given URL, and taps share.
		// The browser's result is passed back, so the link screen shows the shared URL.
		TopicAddUrl linker = Robolectric.buildActivity(TopicAddUrl.class, addUrl).setup().get();
		((TopicAddUrl.JSInterface) bridge(linker, R.id.myWebView)).gotoAddUrlContent(url);
		Intent browse = shadowOf(linker).getNextStartedActivity();
		TopicAddUrlContent browser = Robolectric.buildActivity(TopicAddUrlContent.class, browse).setup().get();
		browser.findViewById(R.id.btnShareUrl).performClick();
		shadowOf(linker).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		return linker;
	}

	private String deleteFromUserCentre(int topicId) {
		// Builds a fresh user centre, asks it to delete, and confirms the dialog. It returns the
		// script the centre loads once the answer has been handled.
		UserIndex centre = Robolectric.buildActivity(UserIndex.class).setup().get();
		((UserIndex.JSInterface) bridge(centre, R.id.myWebview_userindex)).gotoDelete(topicId);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return lastUrl(centre, R.id.myWebview_userindex);
	}

	@Test
	public void postRefusedLoggedOutWithBadLoginOrEmptyTitle() throws InterruptedException {
		TopicAddNew screen = Robolectric.buildActivity(TopicAddNew.class).setup().get();
		TopicAddNew.JSInterface page = bridge(screen, R.id.myWebView);
		// Posting while logged out is refused with a toast before anything is sent.
		fromPage(() -> page.addTopic("标题", "内容", "", 0, 0, ""));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		Accounts.User user = loggedIn("poster3");
		// An empty title is refused even though the content is given.
		page.addTopic("", "内容", "", 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("标题和内容都不能为空", ShadowToast.getTextOfLatestToast());
		// A password that no longer matches the account makes the server refuse the post as a bad
		// login.
		OperatePreference.EditStringPreference("password", "stale");
		page.addTopic("标题", "内容", "", 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录信息有误，请重新登录", ShadowToast.getTextOfLatestToast());
		// None of the three refused posts stored a topic, and the screen stays open so the user
		// can correct and retry.
		assertEquals(new ArrayList<Topics.Topic>(), server.topics.topicsOf(user.id));
		assertTrue(!screen.isFinishing());
	}
}
