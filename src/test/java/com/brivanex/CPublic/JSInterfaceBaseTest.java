/*
 * Robolectric tests of the bridge calls every page has, driven from a page in the in-app browser
 * (PageBrowserNew). The tests cover sharing through OnekeyShare, where each platform gets its own
 * text and image. They also cover opening links in PageBrowser, in PageBrowserNew or in the
 * system, appending the stored user id to a link, and showing messages and toasts. loadedBy
 * follows an intent into the started screen and reports the URL its WebView loaded.
 */
package com.brivanex.CPublic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.brivanex.Activity.PageBrowser;
import com.brivanex.Activity.PageBrowserNew;
import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.Accounts;

/** The bridge calls every page has: sharing and opening links, here from a page in the in-app browser. */
public class JSInterfaceBaseTest extends ScreenTest {

	private static PageBrowserNew browser() {
		// The in-app browser reads its start page from htmlurl1, so the preference must be set
		// before the activity is built.
		OperatePreference.EditStringPreference("htmlurl1", "http://3g.babyguide.example/a.html");
		return Robolectric.buildActivity(PageBrowserNew.class).setup().get();
	}

	/** What the screen that `from` started with the given class loaded. */
	private static String loadedBy(Activity from, Class<? extends Activity> screen, int webViewId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class is checked first, so a link opened in the wrong browser fails here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
		return shadowOf((WebView) opened.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void sharesThePageAndWeiboGetsTitlePlusUrl() {
		// Clears what OnekeyShare recorded in earlier tests, so the last shown and shared values
		// come only from this call.
		OnekeyShare.reset();
		JSInterfaceBase page = bridge(browser(), R.id.myWebView);
		page.gotoShare("http://3g.babyguide.example/t/1", "http://img.example/big.jpg",
				"http://img.example/small.jpg", "孕期食谱", "一周食谱推荐");
		assertEquals("http://3g.babyguide.example/t/1", OnekeyShare.getLastShown().getUrl());
		Map<String, Platform.ShareParams> shared = OnekeyShare.getLastShared();
		// Weibo gets the title, two spaces and the URL as its text, with the large image.
		assertEquals("孕期食谱  http://3g.babyguide.example/t/1", shared.get("SinaWeibo").getText());
		assertEquals("http://img.example/big.jpg", shared.get("SinaWeibo").getImageUrl());
		assertEquals(Platform.SHARE_WEBPAGE, shared.get("Wechat").getShareType());
		// QQ gets the description as its text and the small image, unlike Weibo.
		assertEquals("一周食谱推荐", shared.get("QQ").getText());
		assertEquals("http://img.example/small.jpg", shared.get("QQ").getImageUrl());
	}

	@Test
	public void linksOpenInTheirBrowsers() {
		PageBrowserNew from = browser();
		JSInterfaceBase page = bridge(from, R.id.myWebView);
		page.gotoUrl("http://news.example/1.html");
		assertEquals("http://news.example/1.html", loadedBy(from, PageBrowser.class, R.id.myWebView_topiccontent));
		// gotoUrl also sets the title PageBrowser shows through the pagebrowser_title preference.
		assertEquals("孕妇孕期必备", OperatePreference.getStringPreference("pagebrowser_title", ""));

		page.gotoHtml("https://shop.example/item?id=3");
		assertEquals("https://shop.example/item?id=3", loadedBy(from, PageBrowserNew.class, R.id.myWebView));
		page.gotoHtml("file:///data/data/secret.html");
		// A file: URL is not loaded; the browser shows the bundled 404 page instead.
		assertEquals("file:///android_asset/404.html", loadedBy(from, PageBrowserNew.class, R.id.myWebView));

		page.gotoUrlBySys("http://download.example/app.apk");
		Intent intent = shadowOf(from).getNextStartedActivity();
		// gotoUrlBySys hands the link to the system with a plain ACTION_VIEW intent instead of an
		// in-app browser.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://download.example/app.apk", intent.getDataString());
	}

	@Test
	public void gotoHtmlAddUserIdAppendsTheStoredUser() {
		PageBrowserNew from = browser();
		JSInterfaceBase page = bridge(from, R.id.myWebView);
		page.gotoHtmlAddUserID("http://act.example/vote.html");
		// Without a login the stored user id is 0, and it is appended with ? because the URL has
		// no query.
		assertEquals("http://act.example/vote.html?userid=0", loadedBy(from, PageBrowserNew.class, R.id.myWebView));

		Accounts.User me = loggedIn("linkUser");
		page.gotoHtmlAddUserID("http://act.example/vote.html?round=2");
		// With a query already present, the user id is appended with & so the existing round=2
		// parameter is kept.
		assertEquals("http://act.example/vote.html?round=2&userid=" + me.id, loadedBy(from, PageBrowserNew.class, R.id.myWebView));
	}

	@Test
	public void pageMessagesShowFromTheBridgeThread() throws InterruptedException {
		JSInterfaceBase page = bridge(browser(), R.id.myWebView);
		// sendMsg shows its text in a dialog, and toastMsg below shows its text as a toast.
		fromPage(() -> page.sendMsg("请先登录"));
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		fromPage(() -> page.toastMsg("已复制"));
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
	}
}
