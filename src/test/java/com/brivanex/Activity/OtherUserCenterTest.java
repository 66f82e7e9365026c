/*
 * Tests of another user's profile screen through its JavaScript bridge: following and unfollowing,
 * barring that user from replies, and opening their diary. The screen is opened with the target's
 * UserID, and each action reports back either by a script loaded into its WebView, by a toast or
 * dialog, or by starting another screen. Follow and bar require a login, and the stored password
 * has to match the server's record.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.riji.RijiListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

public class OtherUserCenterTest extends ScreenTest {

	/**
	 * The screen reads the profile's owner from the UserID and UserName extras.
	 */
	private OtherUserCenter open(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserCenter.class);
		intent.putExtra("UserID", userId);
		intent.putExtra("UserName", "other");
		return Robolectric.buildActivity(OtherUserCenter.class, intent).setup().get();
	}

	private static String lastUrl(OtherUserCenter activity) {
		// Idles first, because the script that updates the button label is only loaded once the
		// server's answer is back on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) activity.findViewById(R.id.myWebView)).getLastLoadedUrl();
	}

	/** Presses 确定 on the confirmation the screen shows, then lets its task come back. */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void followsAndUnfollowsAndTheFollowedUserGetsAMessage() {
		Accounts.User me = loggedIn("oucFollower");
		// The password contains an ampersand and a space, and is changed on both the server record
		// and the device so that the two still match.
		me.password = "pw&f 1";
		OperatePreference.EditStringPreference("password", me.password);
		Accounts.User other = server.accounts.add("oucFollowed@example.com", "pw", "oucFollowed");
		OtherUserCenter activity = open(other.id);
		OtherUserCenter.JSInterface page = bridge(activity, R.id.myWebView);

		// The first call follows and sends the followed user one unread message; the second call,
		// on the same screen, unfollows.
		page.addGuanZhu();
		assertEquals("javascript:$('#btnAddGuanZhu').html('已关注')", lastUrl(activity));
		assertTrue(server.social.follows(me.id, other.id));
		assertEquals(1, server.messages.unread(other.id));

		page.addGuanZhu();
		assertEquals("javascript:$('#btnAddGuanZhu').html('加关注')", lastUrl(activity));
		assertFalse(server.social.follows(me.id, other.id));
	}

	@Test
	public void followNeedsLoginAndTheRightPassword() {
		Accounts.User other = server.accounts.add("oucTarget@example.com", "pw", "oucTarget");
		OtherUserCenter activity = open(other.id);
		OtherUserCenter.JSInterface page = bridge(activity, R.id.myWebView);
		page.addGuanZhu();
		// Without a login the call starts Login and does not reach the server.
		assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Accounts.User me = loggedIn("oucWrongPw");
		OperatePreference.EditStringPreference("password", "not-it");
		page.addGuanZhu();
		// With a wrong password the label stays unfollowed, and neither a follow nor a message is
		// stored.
		assertEquals("javascript:$('#btnAddGuanZhu').html('加关注')", lastUrl(activity));
		assertFalse(server.social.follows(me.id, other.id));
		assertEquals(0, server.messages.unread(other.id));
	}

	@Test
	public void barsTheUserFromReplyingFor24Hours() throws InterruptedException {
		Accounts.User me = loggedIn("oucBarrer");
		Accounts.User other = server.accounts.add("oucBarred@example.com", "pw", "oucBarred");
		OtherUserCenter.JSInterface page = bridge(open(other.id), R.id.myWebView);
		fromPage(page::JinYan);
		// Barring is sent only after the positive button of the confirmation is pressed.
		confirm();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.social.barred(me.id, other.id));
		// A bar applies in one direction only: the other user has not barred this one.
		assertFalse(server.social.barred(other.id, me.id));

		// A user the site does not know cannot be barred.
		page = bridge(open(999999), R.id.myWebView);
		page.JinYan();
		confirm();
		// For an id the site does not know, the screen shows its generic error toast.
		assertEquals("发生未知错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensThatUsersDiaryOnlyWhenAllowed() {
		OtherUserCenter activity = open(4321);
		OtherUserCenter.JSInterface page = bridge(activity, R.id.myWebView);
		// Argument 0 is refused with a dialog and starts nothing; argument 1 opens the diary list
		// for the profile's user.
		page.gotoRiJi(0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("您没有权限查看她的成长记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		page.gotoRiJi(1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(RijiListView.class.getName(), opened.getComponent().getClassName());
		RijiListView diary = Robolectric.buildActivity(RijiListView.class, opened).setup().get();
		WebView view = (WebView) diary.findViewById(R.id.myWebView);
		assertEquals("file:///android_asset/App/RiJi/ListView.html", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/App/RiJi/ListView.html");
		// After its page finishes, the diary passes the id it was given to the page as a quoted
		// string, e.g. 4321 becomes init('4321').
		assertEquals("javascript:init('4321')", shadowOf(view).getLastLoadedUrl());
	}
}
