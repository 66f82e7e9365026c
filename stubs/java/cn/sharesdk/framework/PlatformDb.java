/* Stand-in for the ShareSDK platform's account store (not served by any registry): holds the
 * user signed in by Platform.authorize(). */
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userName;

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	synchronized void set(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	synchronized void clear() {
		userId = null;
		userName = null;
	}
}
