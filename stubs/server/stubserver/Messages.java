/* Part of the web server stand-in: each user's messages (replies, follows, likes, notices) and whether they are read. */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class Messages {
	static class Message {
		final int userId;
		final int module;
		boolean read;

		Message(int userId, int module) {
			this.userId = userId;
			this.module = module;
		}
	}

	private WebServer server;
	private final List<Message> messages = new ArrayList<Message>();

	/** Stores a new unread message for a user in a module (3/4 replies, 5 follows, 6 system, 8/9 likes). */
	public synchronized void add(int userId, int module) {
		messages.add(new Message(userId, module));
	}

	public synchronized int unread(int userId) {
		int count = 0;
		for (Message message : messages) {
			if (message.userId == userId && !message.read) {
				count++;
			}
		}
		return count;
	}

	/** Marks a user's messages of a module read: 0 is every module, 8 the likes (8 and 9). */
	private synchronized void markRead(int userId, int module) {
		for (Message message : messages) {
			if (message.userId == userId && (module == 0 || message.module == module || module == 8 && message.module == 9)) {
				message.read = true;
			}
		}
	}

	private String markRead(WebServer.Request r, int module) {
		if (server.accounts.find(r.getInt("UserID")) == null) {
			return "0";
		}
		markRead(r.getInt("UserID"), module);
		return "1";
	}

	void register(WebServer server) {
		this.server = server;
		server.on("/mob/json/user/NewGetMessage.aspx", "8", r -> String.valueOf(unread(r.getInt("userid"))));
		server.on("/mob/json/user/NewGetMessage.aspx", "6", r -> markRead(r, r.getInt("mokuaiId")));
		server.on("/mob/user/user.aspx", "103", r -> markRead(r, 0));
	}
}
