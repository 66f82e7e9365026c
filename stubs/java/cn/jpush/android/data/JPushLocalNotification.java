/* Stand-in for the JPush push SDK's local notification (not served by any registry): keeps the
 * content, title, id and time it is given, the id and time readable through getters. */
package cn.jpush.android.data;

import java.util.Date;

public class JPushLocalNotification {
	private String content;
	private String title;
	private long notificationId;
	private Date broadcastTime;

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public void setBroadcastTime(Date broadcastTime) {
		this.broadcastTime = broadcastTime == null ? null : new Date(broadcastTime.getTime());
	}

	public long getNotificationId() {
		return notificationId;
	}

	public Date getBroadcastTime() {
		return broadcastTime == null ? null : new Date(broadcastTime.getTime());
	}

	@Override
	public String toString() {
		return "JPushLocalNotification{id=" + notificationId + ", title=" + title + ", content=" + content
				+ ", broadcastTime=" + broadcastTime + "}";
	}
}
