/* Stand-in for the JPush push SDK (not served by any registry): keeps the alias, the
 * notification builders and the scheduled local notifications it is given, so callers
 * (tests) can see them. Nothing is sent or shown. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
	private static boolean debugMode;
	private static boolean initialized;
	private static String alias;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static final List<JPushLocalNotification> localNotifications = new ArrayList<JPushLocalNotification>();

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context) {
		initialized = true;
	}

	public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/* The callback is only a type to the app (always null); it is not called. */
	public static synchronized void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
	}

	public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
		localNotifications.add(notification);
	}

	public static synchronized void clearLocalNotifications(Context context) {
		localNotifications.clear();
	}

	/* Test-facing: what the app has given so far. */

	public static synchronized boolean isDebugMode() {
		return debugMode;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	/* null until the app sets one; "" after a logout. */
	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized Map<Integer, BasicPushNotificationBuilder> getPushNotificationBuilders() {
		return Collections.unmodifiableMap(new HashMap<Integer, BasicPushNotificationBuilder>(builders));
	}

	public static synchronized List<JPushLocalNotification> getLocalNotifications() {
		return Collections.unmodifiableList(new ArrayList<JPushLocalNotification>(localNotifications));
	}

	/* Forgets everything (static state outlives one test). */
	public static synchronized void reset() {
		debugMode = false;
		initialized = false;
		alias = null;
		builders.clear();
		localNotifications.clear();
	}
}
