/*
 * Drives the diary screens against the server's diary store. The tests add an entry with an
 * uploaded photo, a chosen date and a first note; open, edit and delete entries; import a batch of
 * photos as one entry per day; and check the refusals for other users and for a wrong password.
 * Photos are real JPEG files whose modified time fixes their day. The album screen is bypassed by
 * filling Bimp.drr and delivering result code 1. Uploads finish in the background, so the tests
 * poll with Wait.until on the page's last URL or on the server's images rather than idling once.
 * Each test uses its own days, so uploaded(day) picks out that test's images.
 */
package com.valnelor.riji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.brivanex.CPublic.Bimp;
import com.brivanex.ScreenTest;
import com.brivanex.Wait;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.getphoto.GetPicActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Diary;

public class DiaryTest extends ScreenTest {

	/** A real small JPEG in the phone's storage, taken on the given day. */
	private static String photo(String name, String day) throws Exception {
		// The parent directory is created on first use because Robolectric's external storage
		// starts empty.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg");
		file.getParentFile().mkdirs();
		// A 40 by 30 black RGB image is encoded by ImageIO into a real JPEG, so the screens can
		// decode and upload it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// The modified time is set to noon on the given day. uploaded(day) then finds the image by
		// that day, for example "2019-04-07".
		file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 12:00").getTime());
		return file.getPath();
	}

	/** The images the server holds that were taken on a day (the test's own days are unique). */
	private List<Diary.Image> uploaded(String day) {
		// Compares the image's createTime with the day string in yyyy-MM-dd form.
		return server.diary.images().stream().filter(i -> i.createTime.equals(day)).collect(Collectors.toList());
	}

	private static String lastUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.myWebView)).getLastLoadedUrl();
	}

	/** Picks photos in the album the screen opened and comes back with them. */
	private static void pick(Activity activity, int maxNum, String... paths) {
		// Checks that the screen opened GetPicActivity with the expected maxnum before answering
		// it.
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(GetPicActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(maxNum, album.getIntExtra("maxnum", 0));
		// The picked paths are handed over through the static Bimp.drr list, because the result is
		// delivered with a null intent.
		Bimp.drr.addAll(Arrays.asList(paths));
		shadowOf(activity).receiveResult(album, 1, null);
	}

	private RiJiAdd openAdd(ImportImages index, int type) {
		((ImportImages.JSInterface) bridge(index, R.id.myWebView)).rijiAdd(type);
		return Robolectric.buildActivity(RiJiAdd.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	@Test
	public void addsEntryWithUploadedPhotoDateAndFirstTime() throws Exception {
		Accounts.User user = loggedIn("rijiAdd");
		ImportImages index = Robolectric.buildActivity(ImportImages.class).setup().get();
		RiJiAdd add = openAdd(index, 2);
		RiJiAdd.JSInterface page = bridge(add, R.id.myWebView);

		// gotoXiangCe(9) opens the album with maxnum 9. The upload then runs in the background
		// until the page hides divMsg.
		page.gotoXiangCe(9);
		pick(add, 9, photo("add", "2019-04-07"));
		Wait.until(() -> "javascript:$('#divMsg').hide();".equals(lastUrl(add)));
		Diary.Image image = uploaded("2019-04-07").get(0);

		page.setDate();
		Intent dateRequest = shadowOf(add).getNextStartedActivity();
		// DatePicker months count from zero, so updateDate(2019, 3, 8) is 8 April, which the page
		// receives as '2019-04-08'.
		RiJiChooseDate chooser = Robolectric.buildActivity(RiJiChooseDate.class, dateRequest).setup().get();
		((DatePicker) chooser.findViewById(R.id.datePicker1)).updateDate(2019, 3, 8);
		chooser.findViewById(R.id.btnConfirm).performClick();
		shadowOf(add).receiveResult(dateRequest, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("javascript:setDate('2019-04-08');", lastUrl(add));

		page.setFirst("第一次翻身");
		Intent firstRequest = shadowOf(add).getNextStartedActivity();
		RiJiAddFirst first = Robolectric.buildActivity(RiJiAddFirst.class, firstRequest).setup().get();
		EditText text = (EditText) first.findViewById(R.id.txtFirst);
		// The first-note screen opens with the page's text minus its leading 第一次. The saved text
		// comes back as setFirst('1', text).
		assertEquals("翻身", text.getText().toString());
		text.setText("翻身了");
		first.findViewById(R.id.btnSave).performClick();
		shadowOf(add).receiveResult(firstRequest, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		assertEquals("javascript:setFirst('1','翻身了');", lastUrl(add));

		page.setIsAddToTopic(1);
		// After the idle the screen finishes with result 1. The server entry holds the text, the
		// first note, the chosen date, the topic flag and the uploaded image's id, and the image
		// now belongs to the user.
		page.gotoAddJilu("今天会翻身了", String.valueOf(image.id), "翻身了");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		Diary.Entry entry = server.diary.entries(user.id).get(0);
		assertEquals("今天会翻身了", entry.content);
		assertEquals("翻身了", entry.first);
		assertEquals("2019-04-08", entry.date);
		assertTrue(entry.addToTopic);
		assertEquals(Arrays.asList(image.id), entry.imageIds);
		assertEquals(user.id, image.userId);
	}

	@Test
	public void opensEntryEditsItAndRemovesItWhenDeleted() {
		Accounts.User user = loggedIn("rijiEdit");
		ImportImages index = Robolectric.buildActivity(ImportImages.class).setup().get();
		// The entry is saved with empty image and first-note strings, so it has content only.
		RiJiAdd add = openAdd(index, 2);
		((RiJiAdd.JSInterface) bridge(add, R.id.myWebView)).gotoAddJilu("第一篇", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		int id = server.diary.entries(user.id).get(0).id;

		((ImportImages.JSInterface) bridge(index, R.id.myWebView)).gotoContent(id);
		// gotoContent opens RiJiContent for the entry, and its edit button opens RiJiAdd with an
		// edit request.
		Intent open = shadowOf(index).getNextStartedActivity();
		RiJiContent content = Robolectric.buildActivity(RiJiContent.class, open).setup().get();
		content.findViewById(R.id.btnEdit).performClick();
		Intent editRequest = shadowOf(content).getNextStartedActivity();
		RiJiAdd edit = Robolectric.buildActivity(RiJiAdd.class, editRequest).setup().get();
		((RiJiAdd.JSInterface) bridge(edit, R.id.myWebView)).gotoAddJilu("改过了", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("改过了", server.diary.entry(id).content);
		// Saving the edit changes the existing entry rather than adding a second one.
		assertEquals(1, server.diary.entries(user.id).size());
		// Passing the edit's result back makes the content screen reload its page file.
		shadowOf(content).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("file:///android_asset/App/RiJi/Content.html", lastUrl(content));

		((RiJiContent.JSInterface) bridge(content, R.id.myWebView)).deleteSuccess();
		// deleteSuccess sets the content screen's result. Delivering that result to the index
		// makes it call deleteRiji with the entry's id.
		shadowOf(index).receiveResult(open, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		assertEquals("javascript:deleteRiji(" + id + ")", lastUrl(index));
	}

	@Test
	public void importsManyPhotosAsEntriesByDayTaken() throws Exception {
		Accounts.User user = loggedIn("rijiImport");
		ImportImages index = Robolectric.buildActivity(ImportImages.class).setup().get();
		((ImportImages.JSInterface) bridge(index, R.id.myWebView)).chooseLotsImg();
		// Three photos, two on 2018-06-01 and one on 2018-06-02, give two entries: the first holds
		// two images and the second holds the 06-02 photo.
		pick(index, 50, photo("im1", "2018-06-01"), photo("im2", "2018-06-01"), photo("im3", "2018-06-02"));
		Wait.until(() -> "javascript:sendMsg('处理完成！请刷新查看');".equals(lastUrl(index)));

		List<Diary.Entry> entries = server.diary.entries(user.id);
		// The photos' uploads come back in any order; the entries are compared by day.
		entries.sort(Comparator.comparing(e -> e.date));
		assertEquals(2, entries.size());
		assertEquals("2018-06-01", entries.get(0).date);
		assertEquals(2, entries.get(0).imageIds.size());
		assertEquals("2018-06-02", entries.get(1).date);
		assertEquals(uploaded("2018-06-02").get(0).id, (int) entries.get(1).imageIds.get(0));

		// A second batch in the same visit imports only its own photo.
		((ImportImages.JSInterface) bridge(index, R.id.myWebView)).chooseLotsImg();
		pick(index, 50, photo("im4", "2018-06-03"));
		// The wait is on the server rather than the page. The page's last URL still holds the
		// first batch's finished message, so a wait on it would return at once.
		Wait.until(() -> uploaded("2018-06-03").size() == 1 && uploaded("2018-06-03").get(0).userId == user.id);
		entries = server.diary.entries(user.id);
		entries.sort(Comparator.comparing(e -> e.date));
		assertEquals(3, entries.size());
		assertEquals(Arrays.asList(uploaded("2018-06-03").get(0).id), entries.get(2).imageIds);
	}

	@Test
	public void asksBeforeLeavingTheEntry() throws Exception {
		// No user is logged in; leaving the editor only needs the confirmation dialog.
		RiJiAdd add = Robolectric.buildActivity(RiJiAdd.class).setup().get();
		RiJiAdd.JSInterface page = bridge(add, R.id.myWebView);
		fromPage(() -> page.goBack(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出编辑吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
	}

	@Test
	public void takesAnEmoticonOnceAfterComingBackFromTheDateScreen() {
		// setDate starts the date chooser. Pausing and resuming imitates leaving for it and coming
		// back.
		ActivityController<RiJiAdd> controller = Robolectric.buildActivity(RiJiAdd.class).setup();
		((RiJiAdd.JSInterface) bridge(controller.get(), R.id.myWebView)).setDate();
		controller.pause().resume();
		Intent emoticon = new Intent("topicaddbq").putExtra("boart_bq_value", "[微笑]");
		// Exactly one receiver must be registered for "topicaddbq" after the resume, so that the
		// emoticon is inserted only once.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(emoticon).size());
		controller.get().sendBroadcast(emoticon);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setBQ('[微笑]')", lastUrl(controller.get()));
	}

	@Test
	public void refusesBadUserOthersEntriesAndOthersPhotos() throws Exception {
		Accounts.User owner = loggedIn("rijiOwner");
		// The owner imports a photo, which gives an entry and an image owned by the owner for the
		// later refusals.
		ImportImages ownerIndex = Robolectric.buildActivity(ImportImages.class).setup().get();
		((ImportImages.JSInterface) bridge(ownerIndex, R.id.myWebView)).chooseLotsImg();
		pick(ownerIndex, 50, photo("own", "2017-02-03"));
		Wait.until(() -> "javascript:sendMsg('处理完成！请刷新查看');".equals(lastUrl(ownerIndex)));
		Diary.Entry owned = server.diary.entries(owner.id).get(0);

		Accounts.User other = loggedIn("rijiOther");
		RiJiAdd take = openAdd(Robolectric.buildActivity(ImportImages.class).setup().get(), 2);
		((RiJiAdd.JSInterface) bridge(take, R.id.myWebView)).gotoAddJilu("拿别人的照片", "" + owned.imageIds.get(0), "");
		shadowOf(Looper.getMainLooper()).idle();
		// A different user who attaches the owner's image id is refused with a toast.
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		// The add button is enabled again so that the user can retry.
		assertTrue(take.btnAddJiLu.isEnabled());

		// This edit request points at the owner's entry while the other user is logged in.
		Intent editRequest = new Intent().putExtra("type", 3).putExtra("RijiID", owned.id);
		RiJiAdd edit = Robolectric.buildActivity(RiJiAdd.class, editRequest).setup().get();
		((RiJiAdd.JSInterface) bridge(edit, R.id.myWebView)).gotoAddJilu("改别人的", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("修改失败，请重试", ShadowToast.getTextOfLatestToast());
		// The refused edit leaves the imported entry's content empty, as the import created it.
		assertEquals("", owned.content);

		// With a wrong stored password, adding an entry is refused with a toast and nothing is
		// stored for the user.
		OperatePreference.EditStringPreference("password", "wrong");
		ImportImages index = Robolectric.buildActivity(ImportImages.class).setup().get();
		RiJiAdd bad = openAdd(index, 2);
		((RiJiAdd.JSInterface) bridge(bad, R.id.myWebView)).gotoAddJilu("密码错了", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户信息出错，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.diary.entries(other.id).size());

		((ImportImages.JSInterface) bridge(index, R.id.myWebView)).chooseLotsImg();
		pick(index, 50, photo("bad", "2017-02-04"));
		// An import with the bad password ends with the page's failure message.
		Wait.until(() -> lastUrl(index).startsWith("javascript:sendMsg('处理失败"));
		// The image still reaches the server, but with user id 0.
		assertEquals(0, uploaded("2017-02-04").get(0).userId);
	}
}
