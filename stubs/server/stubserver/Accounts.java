/* Part of the web server stand-in: accounts (register, log in, third-party bindings) and their profiles. */
package stubserver;

import org.json.simple.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	public static class User {
		public final int id;
		public String email;
		public String password;
		public String userName;
		/** Profile fields by name (YuChanQi, XiaoMing, Height, ...). */
		public final Map<String, String> profile = new ConcurrentHashMap<String, String>();
		/** Third-party logins: login type (1 WeChat, 2 QQ, 3 Weibo) to that platform's user id. */
		public final Map<Integer, String> bindings = new ConcurrentHashMap<Integer, String>();
		/** The uploaded avatar (JPEG), or null. */
		public volatile byte[] avatar;

		User(int id, String email, String password, String userName) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.userName = userName;
		}
	}

	private static final String HANDLEDATA = "/mob/newjson/user/handledata.aspx";
	private static final String USERCENTER = "/mob/usercenter.aspx";

	private final List<User> users = new ArrayList<User>();
	/** E-mail addresses a forgotten-password mail was sent to, in order. */
	public final List<String> passwordMails = new ArrayList<String>();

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

	synchronized User findByEmail(String email) {
		for (User user : users) {
			if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	/** The account a third-party login (type, platform user id) is bound to, or null. */
	synchronized User findBound(int loginType, String uid) {
		for (User user : users) {
			if (!uid.isEmpty() && uid.equals(user.bindings.get(loginType))) {
				return user;
			}
		}
		return null;
	}

	void register(WebServer server) {
		server.on(HANDLEDATA, "1", r -> login(r.get("Email"), r.get("Password")));
		server.on(HANDLEDATA, "2", this::signUp);
		server.on(HANDLEDATA, "32", r -> {
			User user = findBound(r.getInt("LoginTypeId"), r.get("UserId"));
			return user == null ? "" : info(user);
		});
		server.on(HANDLEDATA, "33", this::signUpThirdPart);
		server.on(HANDLEDATA, "35", r -> String.valueOf(bind(r)));
		server.on(HANDLEDATA, "21", r -> {
			if (findByEmail(r.get("email").trim()) == null) {
				return reply(false, "该Email没有注册");
			}
			synchronized (this) {
				passwordMails.add(r.get("email").trim());
			}
			return reply(true, "已发送");
		});
		server.on(HANDLEDATA, "22", r -> {
			if (!check(r.getInt("userid"), r.get("password"))) {
				return reply(false, "原密码错误");
			}
			if (r.get("newpassword").isEmpty()) {
				return reply(false, "新密码不能为空");
			}
			find(r.getInt("userid")).password = r.get("newpassword");
			return reply(true, "修改成功");
		});
		server.on(HANDLEDATA, "20", r -> {
			if (!check(r.getInt("userid"), r.get("password"))) {
				return reply(false, "登录信息有误，请重新登录");
			}
			if (r.get("username").trim().isEmpty()) {
				return reply(false, "昵称不能为空");
			}
			find(r.getInt("userid")).userName = r.get("username").trim();
			return reply(true, "修改成功");
		});
		String[][] fields = { { "1", "YuChanQi" }, { "13", "XiaoMing" }, { "14", "Height" }, { "15", "Weight" },
				{ "16", "Birthday" }, { "17", "BabySex" }, { "21", "StateID" }, { "22", "ProvinceID", "CityID" } };
		for (String[] field : fields) {
			server.on(USERCENTER, field[0], r -> {
				if (!check(r.getInt("userid"), r.get("Password"))) {
					return "0";
				}
				for (int i = 1; i < field.length; i++) {
					find(r.getInt("userid")).profile.put(field[i], r.get(field[i]));
				}
				return "1";
			});
		}
		server.on(USERCENTER, "23", r -> dueDate(r.get("LastDate"), r.get("Days")));
		server.on("/HttpHandler/SaveFigure.aspx", null, r -> {
			User user = find(r.getInt("Userid"));
			byte[] image = r.files.get("filedata");
			if (user == null || image == null || image.length == 0) {
				return null;
			}
			user.avatar = image;
			server.on("/images/usericon/" + user.id + ".jpg", null, q -> user.avatar);
			return "1";
		});
	}

	private String login(String email, String password) {
		User user = findByEmail(email);
		if (user == null || !user.password.equals(password)) {
			return reply(false, "Email或密码错误");
		}
		return info(user);
	}

	private synchronized String signUp(WebServer.Request r) {
		String email = r.get("Email").trim();
		if (email.isEmpty() || r.get("Password").isEmpty() || r.get("UserName").trim().isEmpty()) {
			return reply(false, "注册信息不完整");
		}
		if (findByEmail(email) != null) {
			return reply(false, "该Email已经被注册");
		}
		return info(add(email, r.get("Password"), r.get("UserName").trim()));
	}

	/** A new account for a third-party login, or the one it is already bound to. */
	private synchronized String signUpThirdPart(WebServer.Request r) {
		int type = r.getInt("LoginTypeId");
		String uid = r.get("UserId");
		if (type < 1 || type > 3 || uid.isEmpty()) {
			return reply(false, "注册失败");
		}
		User user = findBound(type, uid);
		if (user == null) {
			user = add("", UUID.randomUUID().toString().substring(0, 8), r.get("UserName"));
			user.bindings.put(type, uid);
		}
		return info(user);
	}

	/** 1 bound; -100 bad log-in; -1/-2/-3 the user already has a login of that type; 0 otherwise. */
	private synchronized int bind(WebServer.Request r) {
		int userId = r.getInt("myuserid");
		int type = r.getInt("logintypeid");
		String uid = r.get("UserId");
		if (!check(userId, r.get("password"))) {
			return -100;
		}
		if (type < 1 || type > 3 || uid.isEmpty()) {
			return 0;
		}
		if (find(userId).bindings.containsKey(type)) {
			return -type;
		}
		if (findBound(type, uid) != null) {
			return 0;
		}
		find(userId).bindings.put(type, uid);
		return 1;
	}

	/** Due date: last period + 280 days, moved by how far the cycle is from 28 days; "" when unreadable. */
	static String dueDate(String lastDate, String days) {
		try {
			String[] ymd = lastDate.trim().split("\\D+");
			int cycle = days.trim().isEmpty() ? 28 : Integer.parseInt(days.trim());
			LocalDate due = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]))
					.plusDays(280 + cycle - 28);
			return due.getYear() + "-" + due.getMonthValue() + "-" + due.getDayOfMonth();
		} catch (RuntimeException e) {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	private static String info(User user) {
		JSONObject info = new JSONObject();
		info.put("UserID", user.id);
		info.put("Email", user.email);
		info.put("Password", user.password);
		info.put("UserName", user.userName);
		return WebServer.reply(true, "", info);
	}

	private static String reply(boolean success, String msg) {
		return WebServer.reply(success, msg, null);
	}
}
