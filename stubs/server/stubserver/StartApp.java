/*
 * The start command's host part (not the app): runs the app the way Android would, in Robolectric.
 * It starts the web server stand-in, lets Robolectric create MyApplication, launches MainActivity,
 * prints what the screen shows, and ends. Run it with the command in README.md.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivanex.Activity.MainActivity;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final int[] TABS = {R.id.tvTabbar1, R.id.tvTabbar2, R.id.tvTabbar3, R.id.tvTabbar4, R.id.tvTabbar5};

	@Test
	public void run() throws InterruptedException {
		WebServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two seconds for the start-up requests to come back from the server.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < TABS.length; i++) {
			TextView tab = (TextView) main.findViewById(TABS[i]);
			if (tab.getVisibility() == View.GONE) {
				System.out.println("selected tab: " + (i + 1) + " " + tab.getText());
			}
		}
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		WebView page = (WebView) child.findViewById(R.id.myWebView);
		System.out.println("screen: " + child.getClass().getSimpleName() + " showing "
				+ (page == null ? "(no page)" : shadowOf(page).getLastLoadedUrl()));
		View badge = main.findViewById(R.id.viewMessageNum);
		System.out.println("unread badge: " + (badge.getVisibility() == View.VISIBLE
				? ((TextView) main.findViewById(R.id.txtMessageNum)).getText() : "hidden"));
	}
}
