/*
 * Checks that a screen-off broadcast sets the app's need-lock flag only when both the login state
 * and the lock-enabled preference are 1. The helper writes the two preferences, clears the flag,
 * sends the broadcast, idles the main looper so the receiver runs, and reads the flag back.
 */
package com.brivanex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	private int lockAfterScreenOff(int iLoginState, int iLockOpen) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.getInstance());
		OperatePreference.EditIntPreference(Config.P_LOGINSTATE, iLoginState);
		OperatePreference.EditIntPreference(Config.P_Lock_IsOpen, iLockOpen);
		// The flag is cleared before each broadcast because all three cases share one
		// application's preferences, so a 1 left by an earlier case would otherwise show up here.
		OperatePreference.EditIntPreference(Config.P_Lock_IsAppNeedLock, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return OperatePreference.getIntPreference(Config.P_Lock_IsAppNeedLock, 0);
	}

	@Test
	public void screenOffLocksOnlyWhenLoggedInWithLockOn() {
		assertEquals(1, lockAfterScreenOff(1, 1));
		assertEquals(0, lockAfterScreenOff(1, 0));
		assertEquals(0, lockAfterScreenOff(0, 1));
	}
}
