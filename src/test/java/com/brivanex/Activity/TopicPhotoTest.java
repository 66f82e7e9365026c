/*
 * Robolectric tests for the photo wall, its detail screen, a user's own photo screen and the
 * full-screen viewers. photoOf uploads a generated JPEG to the stub server inside a new topic, and
 * the tests reach each screen through the bridge calls and started intents a user's taps would
 * produce. Collecting is checked as a server-side toggle: the detail screen learns the current
 * state from the server when reopened. Deleting is checked for the owner, for someone else's photo
 * and for a stale stored password. The full-screen viewers are checked by the width of the bitmap
 * they finally show, which matches the generated image's width of 20.
 */
package com.brivanex.Activity;

import static com.valnelor.topic.TopicAddNewTest.jpeg;
import static com.valnelor.topic.TopicAddNewTest.lastUrl;
import static com.valnelor.topic.TopicAddNewTest.pageFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brivanex.ScreenTest;
import com.brivanex.Wait;
import com.brivanex.config.OperatePreference;
import com.brivanex.imageview.ShowImage;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.photoview.ShowPicActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Topics;

public class TopicPhotoTest extends ScreenTest {

	private Topics.Image photoOf(Accounts.User user) throws IOException {
		// The image is created first so it can be attached to the topic on the next line, which
		// makes user its owner.
		Topics.Image image = server.topics.addImage(Files.readAllBytes(jpeg(20, 10).toPath()), false);
		server.topics.addTopic(user.id, 1, "宝宝照", "满月了", "", "", new ArrayList<Topics.Image>(Arrays.asList(image)));
		return image;
	}

	private static void confirm() {
		// Accepts the confirmation dialog and drains the main looper so the server's answer, its
		// toast and any page call are in place before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The width of the picture an image view (or the one in a page) shows. */
	private static int width(View view) {
		// Accepts either the image view itself or a pager page that contains R.id.imgPhoto.
		ImageView image = (ImageView) (view instanceof ImageView ? view : view.findViewById(R.id.imgPhoto));
		// The cast only succeeds once a bitmap has been set, which is why callers wait for loading
		// to finish before measuring.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
	}

	private ShowImage showFullScreen(TopicPhotoDetails from, String url) {
		((TopicPhotoDetails.JSInterface) bridge(from, R.id.myWebView)).showPic(url);
		ShowImage show = Robolectric.buildActivity(ShowImage.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// The spinner going away marks the end of loading whether it succeeded or failed, so
		// callers then check for a toast or measure the picture.
		Wait.until(() -> show.findViewById(R.id.progress_large).getVisibility() == View.GONE);
		return show;
	}

	@Test
	public void wallOpensDetailsWhichCollectAndUncollect() throws IOException {
		Topics.Image image = photoOf(server.accounts.add("mom1@example.com", "x", "mom1"));
		TopicPhoto wall = Robolectric.buildActivity(TopicPhoto.class).setup().get();
		((TopicPhoto.JSInterface) bridge(wall, R.id.myWebView)).gotoDetails(String.valueOf(image.id));
		Intent details = shadowOf(wall).getNextStartedActivity();
		TopicPhotoDetails screen = Robolectric.buildActivity(TopicPhotoDetails.class, details).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TopicPhotoDetails.JSInterface page = bridge(screen, R.id.myWebView);
		page.setLike(String.valueOf(image.id));
		// Without a login, collecting opens the Login screen instead of calling the server.
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Accounts.User me = loggedIn("fan1");
		page.setLike(String.valueOf(image.id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// After collecting, the screen switches the page's button by running setLike() in the
		// WebView.
		assertEquals("javascript:setLike();", lastUrl(screen, R.id.myWebView));
		assertTrue(server.topics.isCollected(me.id, image.id));

		// Opened again, the screen reads the collected state from the server, so the next tap uncollects.
		screen = Robolectric.buildActivity(TopicPhotoDetails.class, details).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the page finishes loading, the reopened screen passes the user and image ids to
		// init. The server-side collected state it has read makes the next setLike uncollect.
		assertEquals("javascript:init(" + me.id + "," + image.id + ");", pageFinished(screen, R.id.myWebView));
		((TopicPhotoDetails.JSInterface) bridge(screen, R.id.myWebView)).setLike(String.valueOf(image.id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:setNotLike();", lastUrl(screen, R.id.myWebView));
		assertFalse(server.topics.isCollected(me.id, image.id));
	}

	@Test
	public void passwordWithAmpersandAndSpaceCollects() throws IOException {
		Topics.Image image = photoOf(server.accounts.add("mom3@example.com", "x", "mom3"));
		Accounts.User me = loggedIn("fan3");
		// A password with & and a space, stored both on the stub account and in preferences, must
		// still authenticate the collect request.
		me.password = "p&w 3";
		OperatePreference.EditStringPreference("password", me.password);
		TopicPhotoDetails screen = Robolectric.buildActivity(TopicPhotoDetails.class,
				new Intent().putExtra("ImageID", String.valueOf(image.id))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((TopicPhotoDetails.JSInterface) bridge(screen, R.id.myWebView)).setLike(String.valueOf(image.id));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.topics.isCollected(me.id, image.id));
	}

	@Test
	public void ownerDeletesOwnPhotoOnlyAndItIsNoLongerServed() throws IOException, InterruptedException {
		Accounts.User me = loggedIn("wall1");
		Topics.Image mine = photoOf(me);
		Topics.Image theirs = photoOf(server.accounts.add("wall2@example.com", "x", "wall2"));
		// The edit button is hidden when viewing another user's photos, so deleting starts from
		// the owner's own screen.
		TopicPhotoUser other = Robolectric.buildActivity(TopicPhotoUser.class, new Intent().putExtra("UserID", theirs.userId)).setup().get();
		assertEquals(View.GONE, other.findViewById(R.id.btnEdit).getVisibility());
		TopicPhotoUser screen = Robolectric.buildActivity(TopicPhotoUser.class, new Intent().putExtra("UserID", me.id)).setup().get();
		Button edit = (Button) screen.findViewById(R.id.btnEdit);
		edit.performClick();
		// Tapping edit puts the page into delete mode through showDel() and relabels the button
		// 取消.
		assertEquals("javascript:showDel();", lastUrl(screen, R.id.myWebView));
		assertEquals("取消", edit.getText().toString());
		TopicPhotoUser.JSInterface page = bridge(screen, R.id.myWebView);

		fromPage(() -> page.delImg(mine.id));
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A successful delete removes the photo's list item from the page with jQuery and deletes
		// the image on the server.
		assertEquals("javascript:$('#li" + mine.id + "').remove();", lastUrl(screen, R.id.myWebView));
		assertNull(server.topics.image(mine.id));
		page.delImg(theirs.id);
		confirm();
		// Deleting someone else's photo with a valid login fails, and the toast says so.
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		OperatePreference.EditStringPreference("password", "stale");
		page.delImg(theirs.id);
		confirm();
		// With a password the server does not accept, the answer is a login-problem toast instead
		// of a plain failure, and the other user's image is still served.
		assertEquals("您的登录信息有问题，请退出后重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(theirs, server.topics.image(theirs.id));

		// ImageID "0" only gives the screen a bridge to show from. The next call opens the deleted
		// photo's URL, which the server no longer serves, so loading fails with a toast.
		TopicPhotoDetails details = Robolectric.buildActivity(TopicPhotoDetails.class, new Intent().putExtra("ImageID", "0")).setup().get();
		showFullScreen(details, mine.url);
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picturesShowFullScreenFromTheServer() throws IOException {
		Topics.Image image = photoOf(server.accounts.add("mom2@example.com", "x", "mom2"));
		TopicPhotoDetails details = Robolectric.buildActivity(TopicPhotoDetails.class,
				new Intent().putExtra("ImageID", String.valueOf(image.id))).setup().get();
		ShowImage show = showFullScreen(details, image.url);
		// No toast means the full-screen image loaded without error, and its width matches the
		// generated picture.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(20, width(show.findViewById(R.id.zoomView)));

		// A list of pictures, the second one named relative to the image host, opened at the second.
		((TopicPhotoDetails.JSInterface) bridge(details, R.id.myWebView))
				.showPics(image.url + "," + image.url.replace("http://www.images.example/", ""), 2);
		ShowPicActivity pics = Robolectric.buildActivity(ShowPicActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.view_pager);
		// Index 2 from the page becomes pager item 1, the second picture.
		assertEquals(1, pager.getCurrentItem());
		// Both pager pages must exist and both bitmaps must be loaded before their widths can be
		// read, so the test polls for all of it.
		Wait.until(() -> pager.getChildCount() == 2 && width(pager.getChildAt(0)) == 20 && width(pager.getChildAt(1)) == 20);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
