/*
 * Drives the topic index and topic list screens under Robolectric through their page bridges and
 * buttons. Each test checks which screen a bridge call or click starts, which dialog appears, or
 * which script a web view receives. Activities are built with Robolectric, and the bridge for a
 * web view id comes from the base class's `bridge` helper. Started intents are read from the
 * activity's shadow, and `pageFinished` and `lastUrl` are borrowed from `TopicAddNewTest`.
 */
package com.valnelor.topic;

import static com.valnelor.topic.TopicAddNewTest.lastUrl;
import static com.valnelor.topic.TopicAddNewTest.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivanex.Activity.TopicPhoto;
import com.brivanex.ScreenTest;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TopicListTest extends ScreenTest {

	@Test
	public void indexOpensHottestListTopicsAndPhotoWall() {
		// `setup()` takes the activity through create, start and resume, so its web view and
		// bridge exist before `bridge` looks them up.
		TopicIndex index = Robolectric.buildActivity(TopicIndex.class).setup().get();
		TopicIndex.JSInterface page = bridge(index, R.id.myWebView);
		page.gotoTopicListRT();
		// `getNextStartedActivity` removes the intent it returns, so each later call reads the
		// next started screen. This intent is kept to build `TopicList` further down.
		Intent list = shadowOf(index).getNextStartedActivity();
		assertEquals(TopicList.class.getName(), list.getComponent().getClassName());
		page.gotoContent(42);
		// `getIntExtra` falls back to 0, so a missing "TopicID" extra fails as 0 against 42 rather
		// than throwing.
		assertEquals(42, shadowOf(index).getNextStartedActivity().getIntExtra("TopicID", 0));
		page.gotoOtherPage(2);
		assertEquals(TopicPhoto.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

		// Building `TopicList` from the index's own intent lets it read the same extras the index
		// put there.
		TopicList topics = Robolectric.buildActivity(TopicList.class, list).setup().get();
		// After the page finishes loading, the list expects the script that opens type 1.
		assertEquals("javascript:openType(1)", pageFinished(topics, R.id.myWebView_topic));
	}

	@Test
	public void loggedOutPagesAskForLoginFromTheBridgeThread() throws InterruptedException {
		// No `loggedIn` call comes before these steps, so both bridges run with no user set.
		TopicIndex.JSInterface index = bridge(Robolectric.buildActivity(TopicIndex.class).setup().get(), R.id.myWebView);
		fromPage(() -> index.gotoOtherPage(5));
		assertEquals("请先登录并在用户中心的个人信息中设置状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		TopicList.JSInterface list = bridge(Robolectric.buildActivity(TopicList.class).setup().get(), R.id.myWebView_topic);
		fromPage(() -> list.gotoOtherPage(6));
		// `getLatestAlertDialog` returns the most recent dialog, so this reads the list's prompt,
		// not the index's earlier one.
		assertEquals("请先登录并在用户中心的个人信息中设置所在地", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sortButtonsSwapListsAndAddCircleAsksServerFirst() {
		TopicList list = Robolectric.buildActivity(TopicList.class).setup().get();
		// The second sort button swaps to the circle list: the topic view and its send button hide
		// and the circle view shows.
		list.findViewById(R.id.btnSort2).performClick();
		assertEquals(View.GONE, list.findViewById(R.id.myWebView_topic).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.myWebView_quanzi).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.btnSendTopic).getVisibility());
		list.findViewById(R.id.btnRefresh).performClick();
		// Refresh addresses whichever web view is showing; here that is the circle view's
		// `refresh` call.
		assertEquals("javascript:mOutput.refresh();", lastUrl(list, R.id.myWebView_quanzi));

		// Logged out: refused on the device, nothing asked.
		list.findViewById(R.id.btnAddQuanZi).performClick();
		// The logged-out click only raises this prompt; no screen is expected to start.
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		loggedIn("circler1");
		list.findViewById(R.id.btnAddQuanZi).performClick();
		// Draining the main looper lets queued work finish before the started activity is read.
		// `QuanZiAdd` is expected only after that.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(QuanZiAdd.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.findViewById(R.id.btnSort1).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.myWebView_topic).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.btnAddQuanZi).getVisibility());
		list.findViewById(R.id.btnRefresh).performClick();
		// Back on the first sort, refresh reruns the topic page's `gotoSort` with its current sort
		// and state.
		assertEquals("javascript:gotoSort(iSort,iStateID);", lastUrl(list, R.id.myWebView_topic));
	}
}
