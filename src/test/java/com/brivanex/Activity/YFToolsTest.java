/*
 * Robolectric tests for the tools screen and what it opens: tool detail pages by type, the recipe
 * list and its outside links, the show-off list and its goods pages, and the login-gated vaccine
 * screen. The helper next() checks which activity class an intent targets before building it, so
 * each step of a chain both verifies the navigation and yields the next screen to drive.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivanex.ScreenTest;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.tools.YiMiaoIndex;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class YFToolsTest extends ScreenTest {

	private static String url(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.myWebView)).getLastLoadedUrl();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Failing here names the wrong target class directly, instead of failing later on a cast
		// or a missing view.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txtBarTitle)).getText().toString();
	}

	@Test
	public void opensToolDetailsByType() {
		YFTools tools = Robolectric.buildActivity(YFTools.class).setup().get();
		((YFTools.JSInterface) bridge(tools, R.id.myWebView_topiclist)).gotoTools(2);
		YFToolsDetails details = next(tools, YFToolsDetails.class);
		assertEquals("胎儿体重计算", title(details));
		assertEquals("http://mob.babycare.example/tetz/index.aspx", url(details));

		((YFToolsDetails.JSInterface) bridge(details, R.id.myWebView)).gotoDetails(301, 7);
		YFToolsDetails food = next(details, YFToolsDetails.class);
		assertEquals("孕妇饮食禁忌", title(food));
		assertEquals("http://mob.babycare.example/FoodContent_android251.aspx?FoodID=7", url(food));
	}

	@Test
	public void opensRecipesAndShowOffsWithTheirLinks() {
		YFTools tools = Robolectric.buildActivity(YFTools.class).setup().get();
		YFTools.JSInterface page = bridge(tools, R.id.myWebView_topiclist);
		page.gotoCaipu();
		CaiPu caiPu = next(tools, CaiPu.class);
		assertEquals("file:///android_asset/App/tools/caipu.html", url(caiPu));
		WebView recipes = (WebView) caiPu.findViewById(R.id.myWebView);
		// Calling the WebView client directly simulates the user following a link inside the
		// recipe page.
		shadowOf(recipes).getWebViewClient().shouldOverrideUrlLoading(recipes, "http://www.babycare.example/caipu/12.html");
		next(caiPu, PageBrowserNew.class);
		// The link is not loaded in the recipe page: the in-app browser is started, and the URL is
		// handed over through the P_HTML_URL preference.
		assertEquals("http://www.babycare.example/caipu/12.html", OperatePreference.getStringPreference(Config.P_HTML_URL, ""));

		page.gotoShaiDan();
		ShaiDan shaiDan = next(tools, ShaiDan.class);
		assertEquals("file:///android_asset/App/topic/ShaiDan.html", url(shaiDan));
		((ShaiDan.JSInterface) bridge(shaiDan, R.id.myWebView)).gotoGoods(12);
		ShaiDanDetail detail = next(shaiDan, ShaiDanDetail.class);
		WebView goods = (WebView) detail.findViewById(R.id.myWebView_shaidancontent);
		// The goods id is appended to the detail URL prefix, so gotoGoods(12) ends in 12.
		assertEquals(Config.URL_SHAIDAN_DETAILS + 12, shadowOf(goods).getLastLoadedUrl());
	}

	@Test
	public void vaccinesNeedLogin() {
		YFTools tools = Robolectric.buildActivity(YFTools.class).setup().get();
		YFTools.JSInterface page = bridge(tools, R.id.myWebView_topiclist);
		page.gotoYiMiao();
		// Without a login, no screen is started and the user is told to log in.
		assertEquals(null, shadowOf(tools).getNextStartedActivity());
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		loggedIn("toolsYiMiao");
		page.gotoYiMiao();
		// The same bridge object works again once logged in, opening the vaccine index.
		assertEquals(YiMiaoIndex.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}
}
