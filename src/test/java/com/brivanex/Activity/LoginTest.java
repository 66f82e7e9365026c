/*
 * Tests of the login, registration, password-reset and third-party account screens, driven through
 * their JavaScript bridges against the stub server. Each success is judged by what ends up in
 * preferences (loginstate, userid, username, password), the push alias and the result code given
 * back to the caller. ShareSDK and JPushInterface are reset before each test because later
 * assertions read the account and alias they hold. Several tests set userid back to 0 between
 * steps, so that a second login has to write the id again.
 */
package com.brivanex.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.brivanex.ScreenTest;
import com.brivanex.config.OperatePreference;
import com.callera.yunfuyunqibibei.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Accounts;

public class LoginTest extends ScreenTest {

	@Before
	public void forgetSdkState() {
		// Both keep static state, the configured platform account and the push alias, which would
		// otherwise carry over from an earlier test.
		ShareSDK.reset();
		JPushInterface.reset();
	}

	private static void idle() {
		// Lets answers posted back to the main looper reach the screen before the test reads
		// preferences or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		// Reads whichever alert dialog was shown last, so after several refusals each check sees
		// only the newest message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Login login() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	private static void assertLoggedIn(Accounts.User user) {
		// Together these checks define logged in: state 1, id, name and password equal to the
		// server's record, and the alias set to the decimal id, e.g. id 12 gives "12".
		assertEquals(1, OperatePreference.getIntPreference("loginstate", 0));
		assertEquals(user.id, OperatePreference.getIntPreference("userid", 0));
		assertEquals(user.userName, OperatePreference.getStringPreference("username", ""));
		assertEquals(user.password, OperatePreference.getStringPreference("password", ""));
		assertEquals(String.valueOf(user.id), JPushInterface.getAlias());
	}

	@Test
	public void registerThenLogIn() {
		Login screen = login();
		Login.JSInterface page = bridge(screen, R.id.myWebView_login);
		page.register("mama@reg.example", "pw1", "小雨妈", "pw1");
		idle();
		int id = OperatePreference.getIntPreference("userid", 0);
		Accounts.User user = server.accounts.find(id);
		assertEquals("mama@reg.example", user.email);
		assertLoggedIn(user);
		assertEquals("mama@reg.example", OperatePreference.getStringPreference("email", ""));
		assertTrue(server.app.aliasUsers.contains(id));
		// Result code 1 tells the screen that opened Login that it succeeded, and the screen
		// closes itself.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		// Only the id is cleared, so the assertLoggedIn that follows proves the login step writes
		// userid again from the server's answer.
		OperatePreference.EditIntPreference("userid", 0);
		screen = login();
		((Login.JSInterface) bridge(screen, R.id.myWebView_login)).login("mama@reg.example", "pw1");
		idle();
		assertLoggedIn(user);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void typedValuesReachTheServerAsTyped() {
		Login.JSInterface page = bridge(login(), R.id.myWebView_login);
		// The plus sign, ampersand and spaces have meaning in form and query encoding, so the
		// assertions check they arrive at the server unchanged.
		page.register("a+b@reg.example", "p&w 1", "Mia & Leo", "p&w 1");
		idle();
		Accounts.User user = server.accounts.find(OperatePreference.getIntPreference("userid", 0));
		assertEquals("Mia & Leo", user.userName);
		assertEquals("a+b@reg.example", user.email);
		assertEquals("p&w 1", user.password);

		OperatePreference.EditIntPreference("userid", 0);
		((Login.JSInterface) bridge(login(), R.id.myWebView_login)).login("a+b@reg.example", "p&w 1");
		idle();
		assertLoggedIn(user);
	}

	@Test
	public void loginRefusals() throws InterruptedException {
		server.accounts.add("taken@reg.example", "right", "taken");
		Login screen = login();
		Login.JSInterface page = bridge(screen, R.id.myWebView_login);
		page.login("taken@reg.example", "wrong");
		idle();
		// A wrong password for a known address and an address already in use each produce their
		// own dialog message.
		assertEquals("Email或密码错误", dialogMessage());
		page.register("taken@reg.example", "x", "other", "x");
		idle();
		assertEquals("该Email已经被注册", dialogMessage());
		// Refused on the device: the server's own answer to a blank field reads otherwise.
		fromPage(() -> page.register("new@reg.example", "x", " ", "x"));
		assertEquals("Email，密码或昵称不能为空", dialogMessage());
		fromPage(() -> page.login("", "x"));
		assertEquals("Email或密码不能为空", dialogMessage());
		// None of the refusals logged anyone in or closed the screen.
		assertEquals(0, OperatePreference.getIntPreference("loginstate", 0));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void forgottenPasswordMailsOnlyKnownAddresses() {
		server.accounts.add("forgot@reg.example", "pw", "forgot");
		GetPassword screen = Robolectric.buildActivity(GetPassword.class).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.txtEmail);
		email.setText("forgot@reg.example");
		screen.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals("已经将信息发送到您的邮件，请注意查收", ShadowToast.getTextOfLatestToast());
		// The stub server records an address only when it mails it, and for an unknown address a
		// dialog is shown instead.
		assertTrue(server.accounts.passwordMails.contains("forgot@reg.example"));

		email.setText("nobody@reg.example");
		screen.findViewById(R.id.btnSave).performClick();
		idle();
		assertEquals("该Email没有注册", dialogMessage());
	}

	@Test
	public void thirdPartyLoginBindsExistingAccountThenLogsInDirectly() {
		Accounts.User user = server.accounts.add("qq@reg.example", "pw&qq", "qqmama");
		// QQ is given a signed-in account, qq-9001, that no user has bound yet.
		ShareSDK.setAccount(QQ.NAME, "qq-9001", "QQ妈妈");
		Login screen = login();
		((Login.JSInterface) bridge(screen, R.id.myWebView_login)).gotoLoginByType(2);
		idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginByThirdPart.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());

		LoginByThirdPart third = Robolectric.buildActivity(LoginByThirdPart.class, next).setup().get();
		((LoginByThirdPart.JSInterface) bridge(third, R.id.myWebView)).login("qq@reg.example", "pw&qq");
		idle();
		assertLoggedIn(user);
		// login1 holds the pending platform type 2 until the bind screen uses it; that screen sets
		// it back to 0, and the default of -1 there tells a reset 0 apart from a missing value.
		assertEquals(2, OperatePreference.getIntPreference("login1", 0));
		next = shadowOf(third).getNextStartedActivity();
		assertEquals(LoginBindThirdPart.class.getName(), next.getComponent().getClassName());

		LoginBindThirdPart bind = Robolectric.buildActivity(LoginBindThirdPart.class, next).setup().get();
		WebView web = (WebView) bind.findViewById(R.id.myWebView);
		// Binding runs when the bind page finishes loading, after which the page is asked to
		// refresh with the user's id.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/App/UserSetting/BindThirdPart.html");
		idle();
		assertEquals("qq-9001", user.bindings.get(2));
		assertEquals(0, OperatePreference.getIntPreference("login1", -1));
		assertEquals("javascript:refreshBindState(" + user.id + ");", shadowOf(web).getLastLoadedUrl());

		OperatePreference.EditIntPreference("userid", 0);
		screen = login();
		((Login.JSInterface) bridge(screen, R.id.myWebView_login)).gotoLoginByType(2);
		idle();
		assertLoggedIn(user);
		// Once qq-9001 is bound, type 2 logs the user in directly: no screen is started and the
		// result is 1.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, shadowOf(screen).getResultCode());
	}

	@Test
	public void thirdPartyLoginMakesNewAccount() {
		// The third-party screen takes the platform type, the platform's user id and its display
		// name from these extras, so no ShareSDK account is needed.
		Intent intent = new Intent().putExtra("TypeId", 3).putExtra("UserId", "wb-77").putExtra("UserName", "微博 & 妈妈");
		LoginByThirdPart third = Robolectric.buildActivity(LoginByThirdPart.class, intent).setup().get();
		((LoginByThirdPart.JSInterface) bridge(third, R.id.myWebView)).registerNewUser();
		idle();
		Accounts.User user = server.accounts.find(OperatePreference.getIntPreference("userid", 0));
		assertEquals("wb-77", user.bindings.get(3));
		assertLoggedIn(user);
		assertEquals("微博 & 妈妈", user.userName);
		// The default "?" shows that an empty email was written, not merely left unset.
		assertEquals("", OperatePreference.getStringPreference("email", "?"));
		assertEquals(1, shadowOf(third).getResultCode());
		assertTrue(third.isFinishing());
	}

	@Test
	public void bindScreenBindsFurtherPlatformButNotSecondOfSameKind() {
		Accounts.User user = loggedIn("binder");
		// An existing QQ binding does not stop a WeChat binding being added under key 1.
		user.bindings.put(2, "qq-binder");
		LoginBindThirdPart bind = Robolectric.buildActivity(LoginBindThirdPart.class).setup().get();
		LoginBindThirdPart.JSInterface page = bridge(bind, R.id.myWebView);
		ShareSDK.setAccount(Wechat.NAME, "wx-binder", "微信名");
		page.gotoLoginByType(1);
		idle();
		assertEquals("wx-binder", user.bindings.get(1));

		ShareSDK.setAccount(Wechat.NAME, "wx-other", "另一个");
		page.gotoLoginByType(1);
		idle();
		// A second WeChat account is refused with a dialog, and the first binding stays as it was.
		assertEquals("已经绑定过微信账号", dialogMessage());
		assertEquals("wx-binder", user.bindings.get(1));
	}
}
