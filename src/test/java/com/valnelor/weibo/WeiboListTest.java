/*
 * Checks that the weibo list screen shows its title, one ad view and its bundled page, and that
 * choosing a member opens a per-member list. The member screen takes the name as its title and,
 * once its page finishes, sends that member's state id to the page. The member screen is built
 * from the intent the list started, so the name and id travel through that intent.
 */
package com.valnelor.weibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeiboListTest extends ScreenTest {

	private static String title(android.app.Activity activity) {
		// Both screens show their heading in the same bar title view, so one helper reads either.
		return ((TextView) activity.findViewById(R.id.txtBarTitle)).getText().toString();
	}

	@Test
	public void listOpensAMembersWeibo() {
		WeiboList list = Robolectric.buildActivity(WeiboList.class).setup().get();
		assertEquals("微博", title(list));
		// The ad layout holds exactly one child once setup is done.
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.ad_layout)).getChildCount());
		assertEquals("file:///android_asset/App/weibo/WeiboList.html",
				shadowOf((WebView) list.findViewById(R.id.myWebView)).getLastLoadedUrl());
		WeiboList.JSInterface page = bridge(list, R.id.myWebView);

		// The name becomes the next screen's bar title, and 12 comes back as the argument of
		// `gotoState`.
		page.gotoWeiboListByMember("育儿专家", 12);
		Intent opened = shadowOf(list).getNextStartedActivity();
		WeiboListByMember member = Robolectric.buildActivity(WeiboListByMember.class, opened).setup().get();
		assertEquals("育儿专家", title(member));
		WebView view = (WebView) member.findViewById(R.id.myWebView);
		assertEquals("file:///android_asset/App/weibo/WeiboListByMember.html", shadowOf(view).getLastLoadedUrl());
		// The page-finished callback is fired by hand, since Robolectric does not load the asset
		// page; only then is the state script sent.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertEquals("javascript:gotoState(12)", shadowOf(view).getLastLoadedUrl());
	}
}
