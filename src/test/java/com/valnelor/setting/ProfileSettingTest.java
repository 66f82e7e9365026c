/*
 * Exercises the profile setting screens through their page bridges and checks what reaches the
 * server's account record, the stored preferences and each screen's result. assertSaved marks a
 * successful save: result code 1 and a finishing screen. Screens that open another screen for a
 * result are followed by starting the recorded intent and passing result 1 back. Input the screens
 * reject is reported by toast or dialog and leaves the profile unchanged.
 */
package com.valnelor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

public class ProfileSettingTest extends ScreenTest {

	/**
	 * Handles what the screens' tasks posted back to the main thread, since ScreenTest runs those
	 * tasks inline.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return start(screen, null);
	}

	/**
	 * A save counts only when both the result code is 1 and the screen is finishing.
	 */
	private static void assertSaved(Activity screen) {
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changePassword() {
		Accounts.User user = loggedIn("pwchanger");
		SettingPassword screen = start(SettingPassword.class);
		SettingPassword.JSInterface page = bridge(screen, R.id.myWebView);
		// Mismatched new passwords are refused with a toast, and the server keeps the old
		// password.
		page.gotoSetPassword("pw-pwchanger", "new1", "new2");
		idle();
		assertEquals("输入的两次密码不一致，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals("pw-pwchanger", user.password);

		// A wrong old password is reported in a dialog rather than a toast.
		page.gotoSetPassword("wrong", "new1", "new1");
		idle();
		assertEquals("原密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		page.gotoSetPassword("pw-pwchanger", "new1", "new1");
		idle();
		assertTrue(server.accounts.check(user.id, "new1"));
		// The stored password preference is updated too, so later requests still carry the current
		// password.
		assertEquals("new1", OperatePreference.getStringPreference("password", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changeUserName() {
		Accounts.User user = loggedIn("renamer");
		SettingUserInfo info = start(SettingUserInfo.class);
		((SettingUserInfo.JSInterface) bridge(info, R.id.myWebview_userindex_content)).gotoSettingUserName();
		// gotoSettingUserName records the rename screen's intent. The same intent is later used to
		// pass result 1 back.
		Intent rename = shadowOf(info).getNextStartedActivity();
		SettingUserName screen = start(SettingUserName.class, rename);
		((SettingUserName.JSInterface) bridge(screen, R.id.myWebView)).gotoSetUserName("新昵称");
		idle();
		assertEquals("新昵称", user.userName);
		assertEquals("新昵称", OperatePreference.getStringPreference("username", ""));
		assertSaved(screen);
		shadowOf(info).receiveResult(rename, 1, null);
		// refreshPage tells the page sUserName's value first
		assertEquals("新昵称", info.sUserName);
	}

	@Test
	public void dueDateComputedThenSaved() {
		Accounts.User user = loggedIn("duedate");
		SettingYuChanQi screen = start(SettingYuChanQi.class);
		SettingYuChanQi.JSInterface page = bridge(screen, R.id.myWebView);
		page.gotoGetYCQ();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		GetYCQ calc = start(GetYCQ.class, opened);
		GetYCQ.JSInterface calcPage = bridge(calc, R.id.myWebView);
		// The expected date is 280 days after 2015-6-2, which is 2016-3-8 counting 29 February,
		// plus 7 days for a 35-day cycle's excess over 28.
		calcPage.gotoGetYuChanQi("2015-6-2", "35");
		idle();
		assertEquals("2016-3-15", OperatePreference.getStringPreference("yuchanqi", ""));
		assertSaved(calc);
		// Passing the calculator's result back makes the screen write the stored date into txtYCQ.
		shadowOf(screen).receiveResult(opened, 1, new Intent());
		WebView web = (WebView) screen.findViewById(R.id.myWebView);
		assertEquals("javascript:$('#txtYCQ').val('2016-3-15');", shadowOf(web).getLastLoadedUrl());

		// Saving stores the date under YuChanQi in the server profile, and the screen finishes
		// with result 1.
		page.gotoSetYuChanQi("2016-3-15");
		idle();
		assertEquals("2016-3-15", user.profile.get("YuChanQi"));
		assertSaved(screen);
	}

	@Test
	public void dueDateCalculationRules() {
		loggedIn("duerules");
		GetYCQ calc = start(GetYCQ.class);
		GetYCQ.JSInterface page = bridge(calc, R.id.myWebView);
		// With an empty cycle the result is exactly 280 days after 2015-12-1, counting 2016's 29
		// February, which is what a 28-day cycle would give.
		page.gotoGetYuChanQi("2015-12-1", "");
		idle();
		assertEquals("2016-9-6", OperatePreference.getStringPreference("yuchanqi", ""));

		calc = start(GetYCQ.class);
		((GetYCQ.JSInterface) bridge(calc, R.id.myWebView)).gotoGetYuChanQi("not a date", "28");
		idle();
		// An unparseable date produces a toast and leaves the calculator open.
		assertEquals("预产期计算失败，请确定输入的日期是否正确", ShadowToast.getTextOfLatestToast());
		assertFalse(calc.isFinishing());
	}

	@Test
	public void babySettersStoreWhatThePageSends() throws InterruptedException {
		Accounts.User user = loggedIn("babyinfo");
		// The XiaoMing extra supplies the current name. The server stores what the page sends, not
		// that extra.
		SettingXiaoMing name = start(SettingXiaoMing.class, new Intent().putExtra("XiaoMing", "豆豆"));
		((SettingXiaoMing.JSInterface) bridge(name, R.id.myWebView)).gotoSetXiaoMing("果果");
		idle();
		assertEquals("果果", user.profile.get("XiaoMing"));
		assertSaved(name);

		SettingHeight height = start(SettingHeight.class);
		SettingHeight.JSInterface heightPage = bridge(height, R.id.myWebView);
		// Non-numeric input is refused on the bridge thread with a toast, and nothing is sent to
		// the server.
		fromPage(() -> heightPage.gotoSetHeight("五十"));
		assertEquals("只能输入数字", ShadowToast.getTextOfLatestToast());
		assertEquals(null, user.profile.get("Height"));
		heightPage.gotoSetHeight("50");
		idle();
		// "50" is stored as "50.0", the form of a parsed decimal.
		assertEquals("50.0", user.profile.get("Height"));
		assertSaved(height);

		SettingBabyBirthday birthday = start(SettingBabyBirthday.class);
		((SettingBabyBirthday.JSInterface) bridge(birthday, R.id.myWebView)).gotoSetBirthday("2016-3-9", "08:30");
		// The server stores the date and the time joined by one space.
		idle();
		assertEquals("2016-3-9 08:30", user.profile.get("Birthday"));

		SettingBabySex sex = start(SettingBabySex.class);
		((SettingBabySex.JSInterface) bridge(sex, R.id.myWebView)).gotoSettingSex("");
		idle();
		// An empty sex from the page is stored as 未知.
		assertEquals("未知", user.profile.get("BabySex"));
		assertSaved(sex);
	}

	@Test
	public void profileChangeRefusedWithStalePassword() throws InterruptedException {
		Accounts.User user = loggedIn("stale");
		OperatePreference.EditStringPreference("password", "old");
		SettingWeight weight = start(SettingWeight.class);
		SettingWeight.JSInterface weightPage = bridge(weight, R.id.myWebView);
		// "3,2" is refused before any request, because only a dot is accepted as the decimal sign.
		fromPage(() -> weightPage.gotoSetWeight("3,2"));
		assertEquals("只能输入数字", ShadowToast.getTextOfLatestToast());
		weightPage.gotoSetWeight("3.2");
		idle();
		// "3.2" passes the screen's own check but is refused by the server, because of the stale
		// password.
		assertEquals("宝宝出生体重修改失败", ShadowToast.getTextOfLatestToast());
		SettingState state = start(SettingState.class);
		((SettingState.JSInterface) bridge(state, R.id.myWebView)).setState(2);
		idle();
		assertEquals("修改失败，请重新登录或联系管理员", ShadowToast.getTextOfLatestToast());
		// Neither refusal wrote anything to the profile, and the state screen stays open.
		assertTrue(user.profile.isEmpty());
		assertFalse(state.isFinishing());
	}

	@Test
	public void pregnancyStateThenProvinceAndCity() {
		Accounts.User user = loggedIn("city");
		SettingState state = start(SettingState.class);
		((SettingState.JSInterface) bridge(state, R.id.myWebView)).setState(2);
		idle();
		// setState(2) stores StateID as the string "2".
		assertEquals("2", user.profile.get("StateID"));
		assertSaved(state);

		SettingProvince province = start(SettingProvince.class);
		((SettingProvince.JSInterface) bridge(province, R.id.myWebView)).gotoCity(11);
		// gotoCity(11) opens the city screen. setCity(1101) then saves the province 11 and the
		// city 1101 together.
		Intent opened = shadowOf(province).getNextStartedActivity();
		SettingCity city = start(SettingCity.class, opened);
		((SettingCity.JSInterface) bridge(city, R.id.myWebView)).setCity(1101);
		idle();
		assertEquals("11", user.profile.get("ProvinceID"));
		assertEquals("1101", user.profile.get("CityID"));
		assertSaved(city);
		// Passing result 1 back to the province screen makes it finish with result 1 as well.
		shadowOf(province).receiveResult(opened, 1, new Intent());
		assertSaved(province);
	}
}
