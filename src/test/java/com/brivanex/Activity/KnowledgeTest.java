/*
 * Robolectric tests that drive the knowledge screens through their WebView JavaScript bridges,
 * checking which screen each bridge call starts, what URL or script that screen then loads, how an
 * article is collected and uncollected, and where point pages send their links. The static helpers
 * chain together: a bridge call records a started intent on its caller, open replays that intent
 * through start, and loaded fires onPageFinished by hand to capture the script the screen sends
 * once its page is ready. The main looper is idled after each step so work posted back to it has
 * run before anything is asserted.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brivanex.ScreenTest;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

public class KnowledgeTest extends ScreenTest {

	/** Starts a screen with an intent, as Android would, and lets its first tasks come back. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails fast when a bridge call started some other screen, instead of building the
		// requested class from an intent meant for another one.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		// Runs what setup posted to the main looper, so answers the screen hands back there are
		// applied before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Starts the screen its caller started last. */
	public static <T extends Activity> T open(Class<T> type, Activity caller) {
		// Robolectric removes the intent from the caller's queue when it is read, so a second open
		// for one start gets null and start fails on getComponent.
		return start(type, shadowOf(caller).getNextStartedActivity());
	}

	/** What the screen last loaded in a WebView. */
	public static String url(Activity screen, int webViewId) {
		// The cast assumes the id names a WebView; the shadow reports the last URL passed to
		// loadUrl, not a rendered page.
		return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Lets the page finish loading and returns what the screen then sent it. */
	public static String loaded(Activity screen, int webViewId) {
		WebView page = (WebView) screen.findViewById(webViewId);
		// Robolectric never finishes a page on its own, so onPageFinished is called directly; a
		// screen that answers by calling loadUrl with a javascript: URL makes that script the new
		// last loaded URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void knowledgeScreensOpenTheirPagesFromTheirCallers() {
		Accounts.User me = loggedIn("zhishiPages");
		ZhiShi tab = Robolectric.buildActivity(ZhiShi.class).setup().get();
		// For a user with id 42 the tab sends "javascript:getData(42);" once its page has
		// finished.
		assertEquals("javascript:getData(" + me.id + ");", loaded(tab, R.id.myWebView));
		ZhiShi.JSInterface page = bridge(tab, R.id.myWebView);

		// In this trace page number 5 reaches ZhiShiList2 as init(4,...), so the argument the list
		// receives is not the one the tab was given.
		page.gotoOtherPage(5);
		assertEquals("javascript:init(4," + me.id + ");", loaded(open(ZhiShiList2.class, tab), R.id.myWebView));

		page.gotoZhiShiDianList(3);
		ZhiShiDianList points = open(ZhiShiDianList.class, tab);
		assertEquals("javascript:init(3)", loaded(points, R.id.myWebView));
		((ZhiShiDianList.JSInterface) bridge(points, R.id.myWebView)).gotoZSDContent(55);
		ZhiShiDianContent point = open(ZhiShiDianContent.class, points);
		// Only the suffix is checked, so the host the screen prefixes does not matter to the test.
		assertTrue(url(point, R.id.myWebView).endsWith("/zhishidian/zhishidian.aspx?contentid=55"));
		((ZhiShiDianContent.JSInterface) bridge(point, R.id.myWebView)).gotoZSContent(9);
		assertTrue(url(open(ZhiShiContent.class, point), R.id.myWebView)
				.endsWith("/mob/json/html/android/Content.aspx?ContentID=9&UserId=" + me.id));

		page.gotoNote();
		ZhuYiList notes = open(ZhuYiList.class, tab);
		assertEquals("file:///android_asset/App/Note/note.html", url(notes, R.id.myWebView));
		((ZhuYiList.JSInterface) bridge(notes, R.id.myWebView)).gotoContent(5);
		ZhuYiContent note = open(ZhuYiContent.class, notes);
		assertEquals(Config.URL_NOTE_DETAILS + "zy5.html", url(note, R.id.myWebView));
		// The title is built from the number passed to gotoContent: content 5 gives the 5th-month
		// notes title and the zy5.html page.
		assertEquals("怀孕5月注意事项", ((TextView) note.findViewById(R.id.txtBarTitle)).getText().toString());

		page.gotoOtherPage(2);
		News news = open(News.class, tab);
		((News.JSInterface) bridge(news, R.id.myWebView)).gotoBrowserLink("http://news.example/a1.html");
		// The link reaches PageBrowserNew through the stored "htmlurl1" preference, which the next
		// line checks.
		assertEquals(PageBrowserNew.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertEquals("http://news.example/a1.html", OperatePreference.getStringPreference("htmlurl1", ""));
	}

	@Test
	public void articleIsCollectedThenUncollected() {
		Accounts.User me = loggedIn("zhishiCollect");
		ZhiShi tab = Robolectric.buildActivity(ZhiShi.class).setup().get();
		((ZhiShi.JSInterface) bridge(tab, R.id.myWebView)).gotoContent(31);
		// The intent is kept so the same article can be opened again later as a fresh screen.
		Intent intent = shadowOf(tab).getNextStartedActivity();
		ZhiShiContent article = start(ZhiShiContent.class, intent);
		Button collect = (Button) article.findViewById(R.id.btnAbout);
		assertEquals("收藏", collect.getText().toString());

		collect.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Favourites are keyed by user id and content id joined by a colon, e.g. user 7 and
		// article 31 give "7:31".
		assertTrue(server.shop.articles.containsKey(me.id + ":31"));

		// The check on a fresh screen reads the favourite back; a second press clears it.
		collect = (Button) start(ZhiShiContent.class, intent).findViewById(R.id.btnAbout);
		assertEquals("已收藏", collect.getText().toString());
		collect.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(server.shop.articles.containsKey(me.id + ":31"));
	}

	@Test
	public void collectingNeedsLoginAndTheAccountsPassword() {
		// No one is logged in here, so pressing the button has to send the user to Login.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiShiContent.class).putExtra("ContentID", 32);
		ZhiShiContent article = start(ZhiShiContent.class, intent);
		article.findViewById(R.id.btnAbout).performClick();
		assertEquals(Login.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

		Accounts.User me = loggedIn("zhishiBadPassword");
		// The stored password no longer matches the server's record, so the collect request is
		// refused.
		OperatePreference.EditStringPreference("password", "wrong");
		start(ZhiShiContent.class, intent).findViewById(R.id.btnAbout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.shop.articles.containsKey(me.id + ":32"));
		// A fresh screen reads the state back from the server, so the plain 收藏 label shows that
		// nothing was stored.
		assertEquals("收藏", ((Button) start(ZhiShiContent.class, intent).findViewById(R.id.btnAbout)).getText().toString());
	}

	@Test
	public void pointLinksStayOnTheSiteAndOutsideOnesGoToTheBrowser() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiShiDianContent.class).putExtra("ContentID", 56);
		ZhiShiDianContent point = start(ZhiShiDianContent.class, intent);
		WebView page = (WebView) point.findViewById(R.id.myWebView);
		String next = "http://www.mombaby.example/mob/app/android/data/zhishidian/zhishidian.aspx?contentid=57";
		// True means the client handled the link itself: a link on the same site loads in this
		// WebView and starts no activity.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next));
		assertEquals(next, url(point, R.id.myWebView));
		assertNull(shadowOf(point).getNextStartedActivity());

		// A link to another host is handed out as an ACTION_VIEW intent, and the WebView keeps the
		// page it already had.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/a.html"));
		Intent browser = shadowOf(point).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/a.html", browser.getDataString());
		assertEquals(next, url(point, R.id.myWebView));
	}
}
