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

	void register(WebServer server) {
		server.on("/mob/json/user/NewGetMessage.aspx", "8", r -> String.valueOf(unread(r.getInt("userid"))));
	}
}
