/*
 * Exercises the vaccine assistant. Reminders are scheduled per vaccine from the child's birthday
 * as local notifications, and the screen reschedules them on resume, so a vaccine marked done
 * drops out and an unmarked one returns. Self-paid vaccines added on the add screen join the
 * schedule, counted from today. The tests also cover the fallback page shown for an unknown
 * account, and the detail and reminder-setting screens the page opens. Each check of the schedule
 * reads the notification list after a pause and resume, with the main looper idled so posted work
 * has finished.
 */
package com.valnelor.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;
import stubserver.Accounts;

public class VaccineTest extends ScreenTest {
	private static WebView web(Activity activity) {
		return (WebView) activity.findViewById(R.id.myWebView);
	}

	/** Opens the assistant and lets its page finish loading, as the device would. */
	private static ActivityController<YiMiaoIndex> open() {
		// The page's own load never completes under test, so open() fires onPageFinished itself.
		// The idle after each step lets the init script and the reminder scheduling it sets off
		// run before any assertion.
		ActivityController<YiMiaoIndex> controller = Robolectric.buildActivity(YiMiaoIndex.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = web(controller.get());
		assertEquals("file:///android_asset/App/tools/yimiao.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The scheduled reminders' times. */
	private static List<String> reminders() {
		List<String> times = new ArrayList<String>();
		// Times are formatted to the minute, so a comparison checks the date and the fixed
		// reminder hour, in the order the notifications are returned.
		for (JPushLocalNotification n : JPushInterface.getLocalNotifications()) {
			times.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(n.getBroadcastTime()));
		}
		return times;
	}

	private static void comeBack(ActivityController<YiMiaoIndex> controller) {
		// Resuming is what rebuilds the reminders, so every schedule check after a change goes
		// through here.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void remindsPerVaccineFromBirthdayAndDoneOnesLeaveTheList() {
		Accounts.User user = loggedIn("ymIndex");
		// From a birthday of 2025-01-10 08:30 the first reminder falls the same day at 09:00, so
		// the time of birth is dropped. The twelfth falls on 2026-07-10, 18 months on, and vaccine
		// 3's falls on 2025-02-10.
		user.profile.put("Birthday", "2025-01-10 08:30");
		ActivityController<YiMiaoIndex> controller = open();
		YiMiaoIndex index = controller.get();
		assertEquals("javascript:init(" + user.id + ")", shadowOf(web(index)).getLastLoadedUrl());
		// The settings button is shown only for a known account; the fake-page test below expects
		// it gone.
		assertEquals(View.VISIBLE, index.findViewById(R.id.btnSetting).getVisibility());
		List<String> all = reminders();
		assertEquals(12, all.size());
		assertEquals("2025-01-10 09:00", all.get(0));
		assertTrue(all.contains("2025-02-10 09:00"));
		assertEquals("2026-07-10 09:00", all.get(11));

		YiMiaoIndex.JSInterface page = bridge(index, R.id.myWebView);
		// Marking vaccine 3 done (second argument 0) gives its row the done class on the page.
		// Once the screen resumes, the schedule loses that vaccine's reminder, going from 12 to
		// 11.
		page.gotoSetFinish(3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:$('#imgSelect3').parent().parent().addClass('q3');", shadowOf(web(index)).getLastLoadedUrl());
		comeBack(controller);
		assertEquals(11, reminders().size());
		assertFalse(reminders().contains("2025-02-10 09:00"));
		// Still done when the assistant is opened again.
		open();
		assertEquals(11, reminders().size());

		// The second argument 1 clears the mark, and after resume the list equals the original 12
		// exactly, order included.
		page.gotoSetFinish(3, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:$('#imgSelect3').parent().parent().removeClass('q3');", shadowOf(web(index)).getLastLoadedUrl());
		comeBack(controller);
		assertEquals(all, reminders());
		page.reloadUrl();
		assertEquals("file:///android_asset/App/tools/yimiao.html", shadowOf(web(index)).getLastLoadedUrl());
	}

	@Test
	public void addsAndRemovesSelfPaidVaccineCountedFromToday() {
		Accounts.User user = loggedIn("ymAdd");
		ActivityController<YiMiaoIndex> controller = open();
		YiMiaoIndex index = controller.get();
		Calendar today = Calendar.getInstance();
		// No birthday is put in this profile, and the first reminder is expected today at 09:00.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()) + " 09:00", reminders().get(0));
		// A self-paid vaccine not added is not in the schedule: it cannot be marked done.
		((YiMiaoIndex.JSInterface) bridge(index, R.id.myWebView)).gotoSetFinish(101, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.vaccines.isDone(user.id, 101));

		((YiMiaoIndex.JSInterface) bridge(index, R.id.myWebView)).gotoAdd();
		Intent request = shadowOf(index).getNextStartedActivity();
		YiMiaoAddNew add = Robolectric.buildActivity(YiMiaoAddNew.class, request).setup().get();
		YiMiaoAddNew.JSInterface page = bridge(add, R.id.myWebView);
		// On the add screen, the same call with 0 adds vaccine 101 and switches its icon to the
		// ticked image.
		page.gotoSetFinish(101, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:$('#imgSelect101').attr('src','../style/img/gou_zf.png')", shadowOf(web(add)).getLastLoadedUrl());
		// Back finishes with result 1. After resume there are 13 reminders, and the new one at
		// index 12 is today plus two months at 09:00.
		add.findViewById(R.id.btnBack).performClick();
		assertEquals(1, shadowOf(add).getResultCode());
		comeBack(controller);
		today.add(Calendar.MONTH, 2);
		assertEquals(13, reminders().size());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()) + " 09:00", reminders().get(12));

		// With 1 the vaccine is removed again, its icon returns to the plus image, and the
		// schedule drops back to 12.
		page.gotoSetFinish(101, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:$('#imgSelect101').attr('src','../style/img/jia_zf.png')", shadowOf(web(add)).getLastLoadedUrl());
		comeBack(controller);
		assertEquals(12, reminders().size());
	}

	@Test
	public void showsFakePageWithoutAKnownAccount() {
		// A logged-in state with an id the server does not know gets the fake page and a hidden
		// settings button; an id of 0 also gets the fake page.
		OperatePreference.EditIntPreference("loginstate", 1);
		OperatePreference.EditIntPreference("userid", 987654);
		YiMiaoIndex index = Robolectric.buildActivity(YiMiaoIndex.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/App/tools/YiMiaoFake.html", shadowOf(web(index)).getLastLoadedUrl());
		assertEquals(View.GONE, index.findViewById(R.id.btnSetting).getVisibility());

		OperatePreference.EditIntPreference("userid", 0);
		index = Robolectric.buildActivity(YiMiaoIndex.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/App/tools/YiMiaoFake.html", shadowOf(web(index)).getLastLoadedUrl());
	}

	@Test
	public void opensVaccineDetailsAndReminderSettings() {
		Accounts.User user = loggedIn("ymDetails");
		YiMiaoIndex index = open().get();
		YiMiaoIndex.JSInterface page = bridge(index, R.id.myWebView);
		// gotoDetails sends both the vaccine id and the user id, while gotoDetails2 opens the
		// no-header content page with the vaccine id only.
		page.gotoDetails(3);
		YiMiaoContent content = Robolectric.buildActivity(YiMiaoContent.class, shadowOf(index).getNextStartedActivity()).setup().get();
		assertEquals("http://www.appserver.example/mob/json/tools/ym/Content.aspx?yimiaoid=3&UserId=" + user.id,
				shadowOf(web(content)).getLastLoadedUrl());
		page.gotoDetails2(5);
		content = Robolectric.buildActivity(YiMiaoContent.class, shadowOf(index).getNextStartedActivity()).setup().get();
		assertEquals("http://www.appserver.example/mob/json/tools/ym/ContentNoTop.aspx?yimiaoid=5", shadowOf(web(content)).getLastLoadedUrl());

		index.findViewById(R.id.btnSetting).performClick();
		YiMiaoRemind remind = Robolectric.buildActivity(YiMiaoRemind.class, shadowOf(index).getNextStartedActivity()).setup().get();
		WebView settings = web(remind);
		assertEquals("file:///android_asset/App/tools/yimiaoremind.html", shadowOf(settings).getLastLoadedUrl());
		// The reminder settings screen sends its init script with the user id only after its page
		// has finished loading.
		shadowOf(settings).getWebViewClient().onPageFinished(settings, shadowOf(settings).getLastLoadedUrl());
		assertEquals("javascript:init(" + user.id + ")", shadowOf(settings).getLastLoadedUrl());
	}
}
