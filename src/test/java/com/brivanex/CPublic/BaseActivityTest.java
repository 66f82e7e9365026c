/*
 * Robolectric tests of behaviour shared by the app's screens: the title bar and back button, the
 * screen lock that a screen-off broadcast arms for a logged-in user with the lock on, and the
 * category tabs of the goods list. It runs directly under RobolectricTestRunner instead of the
 * ScreenTest base, so it reaches the lock page's bridge through the WebView shadow.
 */
package com.brivanex.CPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivanex.Activity.GoodsTitleList;
import com.brivanex.Activity.Lock;
import com.brivanex.Activity.News;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void showsTitleAndClosesOnBack() {
		News news = Robolectric.buildActivity(News.class).setup().get();
		assertEquals("新闻", ((TextView) news.findViewById(R.id.txtBarTitle)).getText().toString());
		news.findViewById(R.id.btnBack).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void screenOffWithLockOnOpensLockUntilUnlocked() {
		OperatePreference.EditIntPreference("loginstate", 1);
		OperatePreference.EditIntPreference("lock1", 1);
		// Both preferences must be set before the broadcast; then, once the looper is idled, the
		// next screen to come forward opens the lock.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		News news = Robolectric.buildActivity(News.class).setup().get();
		Intent opened = shadowOf(news).getNextStartedActivity();
		assertEquals(Lock.class.getName(), opened.getComponent().getClassName());

		Lock lock = Robolectric.buildActivity(Lock.class, opened).setup().get();
		WebView page = (WebView) lock.findViewById(R.id.myWebView);
		((Lock.JSInterface) shadowOf(page).getJavascriptInterface("BGM")).unlock();
		// Unlocking resets lock2 to 0, after which a screen coming forward no longer opens the
		// lock.
		assertEquals(0, OperatePreference.getIntPreference("lock2", -1));
		assertTrue(lock.isFinishing());
		// Unlocked, a screen that comes to the front opens no lock.
		news = Robolectric.buildActivity(News.class).setup().get();
		assertEquals(null, shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void goodsTitleListShowsChildClassTabsAfterAll() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsTitleList.class);
		intent.putExtra("ClassName", "宝宝用品");
		intent.putExtra("IsHasChild", 1);
		intent.putExtra("ClassID", 284);
		GoodsTitleList list = Robolectric.buildActivity(GoodsTitleList.class, intent).setup().get();
		RadioGroup tabs = (RadioGroup) list.findViewById(R.id.tab_content);
		// 全部 always comes first, followed by the child class names for class 284 in the order
		// shown.
		String[] expected = {"全部", "喂养用品", "纸尿裤", "宝宝服饰", "洗护用品", "婴儿车"};
		assertEquals(expected.length, tabs.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
	}
}
