/*
 * Robolectric tests for the Comment screen with a logged-in stub user. The first test checks the
 * page's init string and that the bridge opens OtherUserCenter with the article's module and theme
 * plus the comment id. The second test checks that a non-asset link leaves the app through
 * ACTION_VIEW while the WebView stays on the comment page.
 */
package com.brivanex.Activity;

import static com.valnelor.topic.TopicAddNewTest.lastUrl;
import static com.valnelor.topic.TopicAddNewTest.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Accounts;

public class CommentTest extends ScreenTest {

	@Test
	public void articleCommentsGetLoginAndOpenCommenter() {
		Accounts.User user = loggedIn("reader1");
		// As ZhiShiContent.gotoComment opens it for an article.
		Intent intent = new Intent().putExtra("MoKuaiId", 1).putExtra("ThemeId", 321);
		Comment comments = Robolectric.buildActivity(Comment.class, intent).setup().get();
		// init carries the user id, the stored password in quotes, the ThemeId extra, then the
		// MoKuaiId extra.
		assertEquals("javascript:init(" + user.id + ",'pw-reader1',321,1);", pageFinished(comments, R.id.myWebView));
		((Comment.JSInterface) bridge(comments, R.id.myWebView)).gotoOtherUserCenter(1500, "writer", 9);
		Intent person = shadowOf(comments).getNextStartedActivity();
		assertEquals(OtherUserCenter.class.getName(), person.getComponent().getClassName());
		// bankuaiId and themeId match the screen's own MoKuaiId and ThemeId extras, while
		// commentId comes from the bridge call.
		assertEquals(1, person.getIntExtra("bankuaiId", 0));
		assertEquals(321, person.getIntExtra("themeId", 0));
		assertEquals(9, person.getIntExtra("commentId", 0));
	}

	@Test
	public void outsideLinksGoToTheBrowserAndNeverGetTheLogin() {
		loggedIn("reader2");
		Comment comments = Robolectric.buildActivity(Comment.class, new Intent().putExtra("MoKuaiId", 1).putExtra("ThemeId", 322)).setup().get();
		WebView page = (WebView) comments.findViewById(R.id.myWebView);
		// Calls the client directly, as the WebView does for a clicked link.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/a.html");
		Intent browser = shadowOf(comments).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/a.html", browser.getDataString());
		// The view keeps the comment page, so only it gets init with the password when it finishes.
		assertEquals("file:///android_asset/App/Comment/Comment.html", lastUrl(comments, R.id.myWebView));
	}
}
