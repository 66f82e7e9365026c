/*
 * Follows a new avatar from the user centre through the settings screen, the photo pop-up and the
 * album picker, to the upload and the page update. The picker is never really run: the test puts
 * the chosen path in Bimp.drr and hands back result 1, as the picker would. It then checks that
 * the scaled copy kept on the device is byte for byte what the server stored, and what it serves.
 * The served image must also have been shrunk.
 */
package com.valnelor.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.brivanex.Activity.UserIndex;
import com.brivanex.CPublic.Bimp;
import com.brivanex.ScreenTest;
import com.brivanex.Wait;
import com.brivanex.config.FileUtils;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.getphoto.GetPicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.Accounts;

public class SettingUserInfoTest extends ScreenTest {

	@Test
	public void pickedPhotoIsScaledUploadedAndServedAsAvatar() throws Exception {
		Accounts.User user = loggedIn("avatar");
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// A 1200×900 photo is larger than the limit, so scaling must happen: its longer side,
		// 1200, has to end at 800 or less.
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", photo);

		UserIndex centre = Robolectric.buildActivity(UserIndex.class).setup().get();
		((UserIndex.JSInterface) bridge(centre, R.id.myWebview_userindex)).gotoChangeFigure();
		Intent opened = shadowOf(centre).getNextStartedActivity();
		assertEquals(SettingUserInfo.class.getName(), opened.getComponent().getClassName());
		SettingUserInfo screen = Robolectric.buildActivity(SettingUserInfo.class, opened).setup().get();
		SettingUserInfo.JSInterface page = bridge(screen, R.id.myWebview_userindex_content);
		fromPage(() -> page.gotoChangeFigure());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(GetPicActivity.class.getName(), picker.getComponent().getClassName());
		// Only one picture may be picked for an avatar, so the picker is asked for at most one.
		assertEquals(1, picker.getIntExtra("maxnum", 0));

		// The path must be in Bimp.drr before the result arrives, because the screen reads the
		// picked file from there when it handles result 1.
		Bimp.drr.add(photo.getPath());
		shadowOf(screen).receiveResult(picker, 1, null);
		WebView web = (WebView) screen.findViewById(R.id.myWebview_userindex_content);
		// The page script that swaps in the new avatar appears only after the upload finishes, so
		// the test waits for it. The prefix fixes the user's icon path and leaves the trailing id
		// value open.
		Wait.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:$('#imgFigure').attr('src','http://user.babyapp.example/images/usericon/" + user.id + ".jpg?id="));

		// The small copy written on the device is the file that was uploaded, so it must equal the
		// server's stored avatar exactly.
		byte[] small = Files.readAllBytes(new File(FileUtils.getPhotoPath() + "temp_small1.jpg").toPath());
		assertArrayEquals(small, user.avatar);
		// Any id query value is used here, and the served bytes must still be the same ones stored
		// for the user.
		try (InputStream in = new URL("http://user.babyapp.example/images/usericon/" + user.id + ".jpg?id=5").openStream()) {
			byte[] served = in.readAllBytes();
			assertArrayEquals(small, served);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(served));
			// For the 1200×900 input, this holds only if the image was scaled down before upload.
			assertTrue(Math.max(image.getWidth(), image.getHeight()) <= 800);
		}
	}
}
