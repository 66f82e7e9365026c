/* Stand-in for the JPush push SDK (not served by any registry): keeps the alias and the
 * scheduled local notifications it is given, so callers (tests) can see them. Nothing is sent
 * or shown. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
	private static String alias;
	private static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
	}

	/* The callback is only a type to the app (always null); it is not called. */
	public static synchronized void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
	}

	/* One with the same id is replaced, as JPush does. */
	public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
		for (int i = 0; i < localNotifications.size(); i++) {
			if (localNotifications.get(i).getNotificationId() == notification.getNotificationId()) {
				localNotifications.remove(i);
				break;
			}
		}
		localNotifications.add(notification);
	}

	public static synchronized void clearLocalNotifications(Context context) {
		localNotifications.clear();
	}

	/* Test-facing: what the app has given so far. */

	/* null until the app sets one; "" after a logout. */
	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized List<JPushLocalNotification> getLocalNotifications() {
		return Collections.unmodifiableList(new ArrayList<JPushLocalNotification>(localNotifications));
	}

	/* Forgets everything (static state outlives one test). */
	public static synchronized void reset() {
		alias = null;
		localNotifications.clear();
	}
}
