/* Part of the web server stand-in: accounts (register, log in, third-party bindings) and their profiles. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	public static class User {
		public final int id;
		public String email;
		public String password;
		public String userName;
		/** Profile fields by name (YuChanQi, XiaoMing, Height, ...). */
		public final Map<String, String> profile = new ConcurrentHashMap<String, String>();

		User(int id, String email, String password, String userName) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.userName = userName;
		}
	}

	private final List<User> users = new ArrayList<User>();

	/** Makes a new account; ids start at 1001. */
	public synchronized User add(String email, String password, String userName) {
		User user = new User(1001 + users.size(), email, password, userName);
		users.add(user);
		return user;
	}

	public synchronized User find(int userId) {
		for (User user : users) {
			if (user.id == userId) {
				return user;
			}
		}
		return null;
	}

	/** True when the user exists and the password is theirs. */
	public synchronized boolean check(int userId, String password) {
		User user = find(userId);
		return user != null && user.password.equals(password);
	}

	void register(WebServer server) {
	}
}
