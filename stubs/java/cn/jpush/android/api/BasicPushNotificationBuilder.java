/* Stand-in for the JPush push SDK's notification style (not served by any registry): only
 * holds the fields the app sets, so callers can read them back. */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
