/*
 * Tests the tab host that MainActivity builds from embedded activities: the first tab on start,
 * switching tabs, the unread-message badge, removal of its broadcast receiver on destroy, and
 * fallback ad settings. start idles the main looper so that answers from the server are applied
 * before the assertions run.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.topic.TopicIndex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends ScreenTest {

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void showsFirstTabAndSwitchesOnClick() {
		MainActivity activity = start();
		// Tabs are separate activities run through LocalActivityManager, so the current one is
		// read from there rather than from the view tree.
		ZhiShi zhiShi = (ZhiShi) activity.getLocalActivityManager().getCurrentActivity();
		WebView page = (WebView) zhiShi.findViewById(R.id.myWebView);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/App/"));
		// The marker of the selected tab is hidden: tab 1's marker is gone while it is selected
		// and shows again once tab 3 is picked.
		assertEquals(View.GONE, activity.findViewById(R.id.tvTabbar1).getVisibility());

		activity.findViewById(R.id.menu_item3).performClick();
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof TopicIndex);
		assertEquals(View.GONE, activity.findViewById(R.id.tvTabbar3).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTabbar1).getVisibility());
	}

	@Test
	public void badgeShowsUnreadCountOnlyWhenLoggedIn() {
		OperatePreference.EditIntPreference("userid", 501);
		server.messages.add(501, 5);
		server.messages.add(501, 8);

		OperatePreference.EditIntPreference("loginstate", 1);
		MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageNum).getVisibility());
		// The badge shows how many unread entries user 501 has: two added entries give "2".
		assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.txtMessageNum)).getText().toString());

		OperatePreference.EditIntPreference("loginstate", 0);
		activity = start();
		// With loginstate 0 the badge is hidden even though userid and unread messages are still
		// there.
		assertEquals(View.GONE, activity.findViewById(R.id.viewMessageNum).getVisibility());
	}

	@Test
	public void stopsHearingTabBroadcastsWhenDestroyed() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent broadClick = new Intent("broadClick");
		// The receiver for "broadClick" exists only between setup and destroy.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(broadClick));
		main.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(broadClick));
	}

	@Test
	public void shortAdSettingsFallBackToTheDefaults() {
		String config = server.app.adConfig;
		// A setting shorter than expected leaves the ad preferences at 1 and 10; the finally block
		// restores the original so later tests see the usual config.
		server.app.adConfig = "0|";
		try {
			start();
		} finally {
			server.app.adConfig = config;
		}
		assertEquals(1, OperatePreference.getIntPreference("ad_tanchu_news", 0));
		assertEquals(10, OperatePreference.getIntPreference("ad_tanchu_topic_baifenbi", 0));
	}
}
