/*
 * Robolectric tests for the goods screens against a stub server. The first four tests start from
 * the goods tab, YongPinIndex, whose bridge opens the rank, checklist, cheap-goods, title-list,
 * class-list and details screens. These tests check each screen's first URL or script and the next
 * screen it starts. Other tests check collecting and selecting goods on the server, including a
 * wrong stored password and a password with an ampersand and a space. The server keys records as
 * userId:goodsId.
 */
package com.brivanex.Activity;

import static com.brivanex.Activity.KnowledgeTest.loaded;
import static com.brivanex.Activity.KnowledgeTest.open;
import static com.brivanex.Activity.KnowledgeTest.start;
import static com.brivanex.Activity.KnowledgeTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.brivanex.ScreenTest;
import com.brivanex.config.Config;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;
import com.valnelor.qingdan.QingDanList;
import com.valnelor.yongpin.QingDan;
import com.valnelor.yongpin.YongPinIndex;
import com.valnelor.yongpin.YongPinRank;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;

public class GoodsTest extends ScreenTest {

	/**
	 * Starts the goods tab and checks that its list page gets getData with the user id before
	 * handing the tab back.
	 */
	private YongPinIndex goodsTab(Accounts.User me) {
		YongPinIndex tab = Robolectric.buildActivity(YongPinIndex.class).setup().get();
		assertEquals("javascript:getData(" + me.id + ");", loaded(tab, R.id.myWebView_topiclist));
		return tab;
	}

	@Test
	public void goodsScreensOpenTheirPagesFromTheirCallers() {
		Accounts.User me = loggedIn("goodsPages");
		YongPinIndex tab = goodsTab(me);
		YongPinIndex.JSInterface page = bridge(tab, R.id.myWebView_topiclist);

		// The rank number goes straight into the rank page's init.
		page.gotoRank(2);
		assertEquals("javascript:init(2)", loaded(open(YongPinRank.class, tab), R.id.myWebView));
		page.gotoQingDan();
		assertEquals("javascript:init(0," + me.id + ",1);", loaded(open(QingDanList.class, tab), R.id.myWebView));
		page.gotoBaiCai();
		GoodsBaiCai baiCai = open(GoodsBaiCai.class, tab);
		// The cheap-goods list has no init to check, so only its loaded URL is compared.
		assertEquals("file:///android_asset/App/baicai/BaiCaiList.html", url(baiCai, R.id.myWebView));
		((GoodsBaiCai.JSInterface) bridge(baiCai, R.id.myWebView)).gotoBaiCai(8);
		assertEquals(PageBrowserNew.class.getName(), shadowOf(baiCai).getNextStartedActivity().getComponent().getClassName());
		// Before opening PageBrowserNew, the bridge writes the target address to the htmlurl1
		// preference; only its ending with the goods id is checked.
		assertTrue(OperatePreference.getStringPreference("htmlurl1", "").endsWith("/gotoBaiCai.aspx?GoodsID=8"));

		Rank rank = start(Rank.class, new Intent(RuntimeEnvironment.getApplication(), Rank.class));
		// Started directly, Rank sends init with the user id and then showContent in one script.
		assertEquals("javascript:init(" + me.id + ");showContent();", loaded(rank, R.id.myWebView));
	}

	@Test
	public void titleListTabsReloadThePageWithTheirClass() {
		Accounts.User me = loggedIn("goodsTitles");
		YongPinIndex tab = goodsTab(me);
		((YongPinIndex.JSInterface) bridge(tab, R.id.myWebView_topiclist)).goToTitleList(284, 1, "宝宝用品");
		GoodsTitleList list = open(GoodsTitleList.class, tab);
		// goToTitleList(284, 1, …) produces init(1, 1, 284).
		assertEquals("javascript:init(1, 1, 284);", loaded(list, R.id.myWebView));
		RadioGroup tabs = (RadioGroup) list.findViewById(R.id.tab_content);
		tabs.getChildAt(1).performClick();
		// Tab index 1 appends 1 to the class id and keeps the middle 1, so 284 becomes 2841.
		assertEquals("javascript:init(1, 1, 2841);", url(list, R.id.myWebView));
		tabs.getChildAt(2).performClick();
		// Tab index 2 appends 2 and sets the middle argument to 0, giving 2842.
		assertEquals("javascript:init(1, 0, 2842);", url(list, R.id.myWebView));

		((GoodsTitleList.JSInterface) bridge(list, R.id.myWebView)).gotoDetails(777);
		GoodsDetails details = start(GoodsDetails.class, shadowOf(list).getNextStartedActivity());
		// A details page opened by id loads Config.URL_GETTAOBAOURL followed by that id.
		assertEquals(Config.URL_GETTAOBAOURL + 777, url(details, R.id.myWebView));
		((GoodsDetails.JSInterface) bridge(details, R.id.myWebView)).gotoDetails(778);
		// A details page opening another item starts a fresh GoodsDetails for the new id.
		assertEquals(Config.URL_GETTAOBAOURL + 778, url(start(GoodsDetails.class, shadowOf(details).getNextStartedActivity()), R.id.myWebView));
	}

	@Test
	public void goodsAreCollectedAndShownThroughTheShoppingService() {
		Accounts.User me = loggedIn("goodsCollect");
		YongPinIndex tab = goodsTab(me);
		String item = "http://item.taobao.example/item.htm?id=777&f=1";
		((YongPinIndex.JSInterface) bridge(tab, R.id.myWebView_topiclist)).gotoDetails(item, "777", 1);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		GoodsDetails details = start(GoodsDetails.class, intent);
		// When the bridge passes a full item URL, the details page loads it unchanged.
		assertEquals(item, url(details, R.id.myWebView));
		Button collect = (Button) details.findViewById(R.id.btnAbout);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		// Idling the main looper lets the server reply run before the toast and the server map are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The stub stores the collected item's URL under userId:goodsId.
		assertEquals(item, server.shop.goods.get(me.id + ":777"));

		// Starting again with the same intent reads the collected state from the server, so the
		// button shows already collected and a click removes it.
		collect = (Button) start(GoodsDetails.class, intent).findViewById(R.id.btnAbout);
		assertEquals("已收藏", collect.getText().toString());
		collect.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(server.shop.goods.containsKey(me.id + ":777"));

		// The page hands the item to the shopping service, which shows it and answers unpaid.
		TradeService trade = AlibabaSDK.getService(TradeService.class);
		int shown = trade.getShowCount();
		((GoodsDetails.JSInterface) bridge(details, R.id.myWebView)).showTaobao("777");
		// Compared against the count read before the call, so earlier shows do not affect the
		// result.
		assertEquals(shown + 1, trade.getShowCount());
		assertEquals("777", trade.getLastItemId());
		// Showing the item leaves the details screen open.
		assertFalse(details.isFinishing());
	}

	@Test
	public void classListTabsLoadTheirPagesAndSelectGoods() {
		Accounts.User me = loggedIn("goodsClasses");
		// With yongpin_checkedno preset to 3, the class list first loads YongPinClass283.
		OperatePreference.EditIntPreference("yongpin_checkedno", 3);
		YongPinIndex tab = goodsTab(me);
		((YongPinIndex.JSInterface) bridge(tab, R.id.myWebView_topiclist)).gotoLieBiao();
		GoodsClassList list = open(GoodsClassList.class, tab);
		assertEquals("file:///android_asset/App/yongpin/YongPinClass283.html", url(list, R.id.myWebView_yongpin));
		((RadioGroup) list.findViewById(R.id.tab_content)).getChildAt(3).performClick();
		// Clicking the fourth tab switches the page to YongPinClass284.
		assertEquals("file:///android_asset/App/yongpin/YongPinClass284.html", url(list, R.id.myWebView_yongpin));

		GoodsClassList.JSInterface page = bridge(list, R.id.myWebView_yongpin);
		page.setSelected(4501);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.shop.selected.contains(me.id + ":4501"));
		// After the server accepts a change, the page is told through a script call carrying the
		// same id.
		assertEquals("javascript:setSelected(4501)", url(list, R.id.myWebView_yongpin));
		page.setNotSelected(4501);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.shop.selected.contains(me.id + ":4501"));
		assertEquals("javascript:setNotSelected(4501)", url(list, R.id.myWebView_yongpin));
	}

	@Test
	public void checklistGoodsAreSelectedAndUnselected() {
		Accounts.User me = loggedIn("goodsQingDan");
		QingDan screen = start(QingDan.class, new Intent(RuntimeEnvironment.getApplication(), QingDan.class));
		assertEquals("javascript:init(" + me.id + ");", loaded(screen, R.id.myWebView));
		QingDan.JSInterface page = bridge(screen, R.id.myWebView);
		page.setSelected(4601);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.shop.selected.contains(me.id + ":4601"));
		assertEquals("javascript:setSelected(4601)", url(screen, R.id.myWebView));
		page.setNotSelected(4601);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.shop.selected.contains(me.id + ":4601"));
		assertEquals("javascript:setNotSelected(4601)", url(screen, R.id.myWebView));
	}

	@Test
	public void selectingGoodsRefusesABadLoginOrNoChange() {
		Accounts.User me = loggedIn("goodsSelectRules");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QingDan.class);
		QingDan.JSInterface page = bridge(start(QingDan.class, intent), R.id.myWebView);
		page.setNotSelected(4701);
		shadowOf(Looper.getMainLooper()).idle();
		// Unselecting an id that was never selected is reported as a failed change.
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());

		// A wrong stored password gets the re-login toast, and nothing is selected on the server.
		OperatePreference.EditStringPreference("password", "wrong");
		page = bridge(start(QingDan.class, intent), R.id.myWebView);
		page.setSelected(4701);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的登录信息有问题，请退出后重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(server.shop.selected.contains(me.id + ":4701"));
	}

	@Test
	public void aPasswordWithAnAmpersandAndASpaceIsSentWhole() {
		Accounts.User me = loggedIn("goodsOddPassword");
		// Passing shows that a password containing & and a space reached the stub whole for
		// selecting, unselecting and collecting an article.
		me.password = "p&w 1";
		OperatePreference.EditStringPreference("password", me.password);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QingDan.class);
		((QingDan.JSInterface) bridge(start(QingDan.class, intent), R.id.myWebView)).setSelected(4801);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.shop.selected.contains(me.id + ":4801"));
		intent = new Intent(RuntimeEnvironment.getApplication(), GoodsClassList.class);
		((GoodsClassList.JSInterface) bridge(start(GoodsClassList.class, intent), R.id.myWebView_yongpin)).setNotSelected(4801);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.shop.selected.contains(me.id + ":4801"));
		intent = new Intent(RuntimeEnvironment.getApplication(), ZhiShiContent.class).putExtra("ContentID", 33);
		// On ZhiShiContent, btnAbout collects article 33, which the stub keys as userId:33.
		start(ZhiShiContent.class, intent).findViewById(R.id.btnAbout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.shop.articles.containsKey(me.id + ":33"));
	}
}
