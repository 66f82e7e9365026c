/*
 * Robolectric test that logging out from the settings page, after confirming in a dialog, resets
 * every stored login value to 0 or an empty string. It also resets the lock flag, clears the JPush
 * alias and local notifications, and finishes the screen. The test first sets each of these so the
 * reset can be observed.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

public class UserSettingTest extends ScreenTest {

	@Test
	public void logoutClearsLoginAliasAndLocalNotifications() {
		loggedIn("leaver");
		// An alias and a local notification are set up front so that their removal shows the
		// logout cleared them.
		JPushInterface.setAlias(RuntimeEnvironment.getApplication(), "1001", null);
		JPushInterface.addLocalNotification(RuntimeEnvironment.getApplication(), new JPushLocalNotification());
		// lock1 is set to 1 so that finding 0 afterwards proves logout cleared it.
		OperatePreference.EditIntPreference("lock1", 1);

		UserSetting screen = Robolectric.buildActivity(UserSetting.class).setup().get();
		((UserSetting.JSInterface) bridge(screen, R.id.myWebview_userindex_content)).logout();
		// The main looper is drained before the latest dialog is read, so the confirmation prompt
		// is in place.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Defaults of -1 and null make a missing preference fail the checks, so the values must
		// actually have been written as 0 or an empty string.
		assertEquals(0, OperatePreference.getIntPreference("loginstate", -1));
		assertEquals(0, OperatePreference.getIntPreference("userid", -1));
		assertEquals("", OperatePreference.getStringPreference("password", null));
		assertEquals("", OperatePreference.getStringPreference("username", null));
		assertEquals(0, OperatePreference.getIntPreference("lock1", -1));
		assertEquals("", JPushInterface.getAlias());
		assertTrue(JPushInterface.getLocalNotifications().isEmpty());
		// Logging out also closes the settings screen.
		assertTrue(screen.isFinishing());
	}
}
