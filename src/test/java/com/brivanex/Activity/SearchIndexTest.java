/*
 * Tests that deleting a search-history entry from SearchIndex's JavaScript bridge removes only the
 * logged-in user's own entries on the stub server. open fires onPageFinished by hand, since
 * Robolectric does not finish pages, and each deletion is checked both in the script sent to the
 * page and in the server's remaining history.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Accounts;

public class SearchIndexTest extends ScreenTest {

	/** The search page once it has loaded (its onPageFinished passes it the user id). */
	private static SearchIndex open() {
		SearchIndex activity = Robolectric.buildActivity(SearchIndex.class).setup().get();
		WebView view = (WebView) activity.findViewById(R.id.myWebView);
		// Robolectric does not finish pages itself, so onPageFinished is called with the last
		// loaded URL to run the screen's set-up for the page.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		return activity;
	}

	@Test
	public void deletesAHistoryEntry() {
		Accounts.User me = loggedIn("searchDeleter");
		// recordSearch returns the id of the new entry, which deleteHistory takes.
		int folic = server.social.recordSearch(me.id, "叶酸");
		server.social.recordSearch(me.id, "胎动");
		SearchIndex activity = open();
		SearchIndex.JSInterface page = bridge(activity, R.id.myWebView);
		page.deleteHistory(folic);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the server accepts the deletion, the screen tells the page to drop the row with
		// that id.
		assertEquals("javascript:deleteHistoryByID(" + folic + ");",
				shadowOf((WebView) activity.findViewById(R.id.myWebView)).getLastLoadedUrl());
		assertEquals(Arrays.asList("胎动"), server.social.searchHistory(me.id));
	}

	@Test
	public void cannotDeleteSomeoneElsesEntry() {
		Accounts.User other = server.accounts.add("searchOther@example.com", "pw", "searchOther");
		int theirs = server.social.recordSearch(other.id, "产检");
		loggedIn("searchStranger");
		SearchIndex.JSInterface page = bridge(open(), R.id.myWebView);
		// The entry belongs to another user, so the server refuses it, a toast reports the
		// failure, and that user's history stays whole.
		page.deleteHistory(theirs);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("产检"), server.social.searchHistory(other.id));
	}
}
