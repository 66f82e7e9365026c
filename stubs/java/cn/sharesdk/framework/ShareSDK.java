/* Stand-in for the ShareSDK sign-in and sharing SDK (not served by any registry): hands out the
 * three platforms the app uses and keeps the accounts a caller (a test) gives through
 * setAccount, which Platform.authorize() then signs in with. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	/* One platform object per name (Wechat.NAME, QQ.NAME, SinaWeibo.NAME); null for any other name. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}

	/* Test-facing: the account authorize() signs in with on that platform. */
	public static synchronized void setAccount(String platformName, String userId, String userName) {
		accounts.put(platformName, new String[] { userId, userName });
	}

	/* { userId, userName }, or null when no account was given for that platform. */
	static synchronized String[] getAccount(String platformName) {
		String[] account = accounts.get(platformName);
		return account == null ? null : account.clone();
	}

	/* Forgets accounts and platforms (static state outlives one test). */
	public static synchronized void reset() {
		accounts.clear();
		platforms.clear();
	}
}
