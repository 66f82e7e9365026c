/* Stand-in for the ShareSDK one-key share screen (not served by any registry): show() shows
 * nothing; it keeps what it was given and, for Wechat, QQ and SinaWeibo, the share params
 * after the customize callback, so callers (tests) can read what would have been shared. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private static final String[] PLATFORMS = { Wechat.NAME, QQ.NAME, SinaWeibo.NAME };

	private static OnekeyShare lastShown;
	private static Map<String, Platform.ShareParams> lastShared = Collections.emptyMap();

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String site;
	private String siteUrl;
	private String imageUrl;
	private ShareContentCustomizeCallback callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Map<String, Platform.ShareParams> shared = new LinkedHashMap<String, Platform.ShareParams>();
		for (String name : PLATFORMS) {
			Platform platform = ShareSDK.getPlatform(context, name);
			Platform.ShareParams params = new Platform.ShareParams();
			params.setText(text);
			params.setImageUrl(imageUrl);
			if (callback != null) {
				callback.onShare(platform, params);
			}
			shared.put(name, params);
		}
		synchronized (OnekeyShare.class) {
			lastShown = this;
			lastShared = Collections.unmodifiableMap(shared);
		}
	}

	/* Test-facing: the last share shown, and per platform name what it would have shared. */

	public static synchronized OnekeyShare getLastShown() {
		return lastShown;
	}

	public static synchronized Map<String, Platform.ShareParams> getLastShared() {
		return lastShared;
	}

	public static synchronized void reset() {
		lastShown = null;
		lastShared = Collections.emptyMap();
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
