/* Stand-in for the ShareSDK platform (not served by any registry): authorize() signs in with
 * the account given to ShareSDK.setAccount for this platform, fills getDb() and calls
 * onComplete; with no account it calls onError. Callbacks run at once on the caller's thread. */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	/* The action code passed to the listener for authorize(). */
	public static final int ACTION_AUTHORIZING = 1;
	/* Share type: a web page (link). */
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void SSOSetting(boolean ssoSetting) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		String[] account = ShareSDK.getAccount(name);
		PlatformActionListener l = listener;
		if (account == null) {
			db.clear();
			if (l != null) {
				l.onError(this, ACTION_AUTHORIZING,
						new IllegalStateException("No account was given for " + name + " (ShareSDK.setAccount)"));
			}
			return;
		}
		db.set(account[0], account[1]);
		if (l != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("userId", account[0]);
			res.put("userName", account[1]);
			l.onComplete(this, ACTION_AUTHORIZING, res);
		}
	}

	/* What one platform is given to share; OnekeyShare builds one per platform. */
	public static class ShareParams {
		private int shareType;
		private String text;
		private String imageUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		/* 0 until a share type is set. */
		public int getShareType() {
			return shareType;
		}

		public String getText() {
			return text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		@Override
		public String toString() {
			return "ShareParams{shareType=" + shareType + ", text=" + text + ", imageUrl=" + imageUrl + "}";
		}
	}
}
