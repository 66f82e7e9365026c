/*
 * Drives the app-lock setting end to end: the list screen turns the lock on through the password
 * screen, and a later screen-off followed by resuming the list must start the Lock screen. Turning
 * the lock off must stop that. One list controller and its WebView are kept for the whole test, so
 * each pause and resume shows how the screen reacts to the stored lock preferences and to the
 * screen-off broadcast sent just before.
 */
package com.valnelor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.Activity.Lock;
import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SettingLockTest extends ScreenTest {

	/**
	 * Idling the main looper after the broadcast lets any registered receiver run before the next
	 * pause and resume, so the lock state it records is in place when the list resumes.
	 */
	private static void screenOff() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lockSetOnGuardsTheAppAndSetOffDoesNot() {
		loggedIn("locker");
		ActivityController<SettingLockList> controller = Robolectric.buildActivity(SettingLockList.class).setup();
		SettingLockList list = controller.get();
		WebView web = (WebView) list.findViewById(R.id.myWebView);
		SettingLockList.JSInterface page = bridge(list, R.id.myWebView);
		// Argument 0 turns the lock on, so a password screen must open first; the saved password
		// then lands in the "lock3" preference.
		page.gotosetlock(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(SettingLockContent.class.getName(), opened.getComponent().getClassName());

		SettingLockContent content = Robolectric.buildActivity(SettingLockContent.class, opened).setup().get();
		((SettingLockContent.JSInterface) bridge(content, R.id.myWebView)).savePassword("1478");
		assertEquals("1478", OperatePreference.getStringPreference("lock3", ""));
		assertTrue(content.isFinishing());
		// Right after a password is set, resuming only refreshes the page to the on state and
		// starts no Lock screen; the lock waits for a screen-off.
		controller.pause().resume();
		assertEquals("javascript:showLock(1);", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(list).getNextStartedActivity());

		screenOff();
		controller.pause().resume();
		opened = shadowOf(list).getNextStartedActivity();
		assertEquals(Lock.class.getName(), opened.getComponent().getClassName());
		Lock lock = Robolectric.buildActivity(Lock.class, opened).setup().get();
		WebView lockWeb = (WebView) lock.findViewById(R.id.myWebView);
		((Lock.JSInterface) shadowOf(lockWeb).getJavascriptInterface("BGM")).unlock();

		// Argument 1 turns the lock off directly, with no screen started, writing 0 to "lock1" and
		// redrawing the page in its off state.
		page.gotosetlock(1);
		assertEquals(0, OperatePreference.getIntPreference("lock1", -1));
		assertEquals("javascript:showLock(0);", shadowOf(web).getLastLoadedUrl());
		screenOff();
		controller.pause().resume();
		// With the lock off, a screen-off followed by resume must start nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
