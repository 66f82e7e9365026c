/* Part of the web server stand-in: the vaccine assistant. */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Vaccines {
	/** The free (national) schedule: vaccine id and age in months when it is given. */
	static final int[][] STANDARD = { { 1, 0 }, { 2, 0 }, { 3, 1 }, { 4, 2 }, { 5, 3 }, { 6, 3 }, { 7, 4 }, { 8, 4 },
			{ 9, 5 }, { 10, 6 }, { 11, 8 }, { 12, 18 } };
	/** Self-paid vaccines a user may add: id and age in months. */
	static final int[][] SELF_PAID = { { 101, 2 }, { 102, 3 }, { 103, 6 }, { 104, 12 } };

	/** Per user: the self-paid vaccines added, and the vaccines marked done. */
	private final Map<Integer, Set<Integer>> added = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, Set<Integer>> done = new HashMap<Integer, Set<Integer>>();
	private WebServer server;

	private static Set<Integer> of(Map<Integer, Set<Integer>> map, int userId) {
		Set<Integer> set = map.get(userId);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			map.put(userId, set);
		}
		return set;
	}

	private static int months(int[][] list, int id) {
		for (int[] vaccine : list) {
			if (vaccine[0] == id) {
				return vaccine[1];
			}
		}
		return -1;
	}

	/** Months of age for a vaccine in this user's schedule, -1 when it is not in it. */
	private int inSchedule(int userId, int id) {
		int months = months(STANDARD, id);
		return months >= 0 || !of(added, userId).contains(id) ? months : months(SELF_PAID, id);
	}

	public synchronized boolean isDone(int userId, int id) {
		return of(done, userId).contains(id);
	}

	/** The day the schedule counts from: the baby's birthday in the profile, else today. */
	private Calendar start(Accounts.User user) {
		Calendar calendar = Calendar.getInstance();
		String birthday = user.profile.get("Birthday");
		if (birthday != null) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-M-d").parse(birthday.trim().split(" ")[0]));
			} catch (ParseException e) {
				calendar = Calendar.getInstance();
			}
		}
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	/** type=8: the vaccines not yet done, each with the time it is due. */
	@SuppressWarnings("unchecked")
	synchronized String schedule(int userId) {
		JSONArray list = new JSONArray();
		Accounts.User user = server.accounts.find(userId);
		if (user == null) {
			return list.toJSONString();
		}
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (int[] vaccine : STANDARD) {
			ids.add(vaccine[0]);
		}
		ids.addAll(of(added, userId));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int id : ids) {
			if (!isDone(userId, id)) {
				Calendar due = start(user);
				due.add(Calendar.MONTH, inSchedule(userId, id));
				JSONObject item = new JSONObject();
				item.put("YiMiaoId", id);
				item.put("JieZhongTime", format.format(due.getTime()));
				list.add(item);
			}
		}
		return list.toJSONString();
	}

	/** type=2/3: adds or removes a self-paid vaccine; 1 when it changed, 0 otherwise. */
	synchronized String setAdded(WebServer.Request r, boolean add) {
		int userId = r.getInt("UserID");
		int id = r.getInt("YiMiaoId");
		if (server.accounts.find(userId) == null || months(SELF_PAID, id) < 0) {
			return "0";
		}
		Set<Integer> set = of(added, userId);
		return (add ? set.add(id) : set.remove(id)) ? "1" : "0";
	}

	/** type=4/5: marks a vaccine of the user's schedule done or not done; 1 when it changed, 0 otherwise. */
	synchronized String setDone(WebServer.Request r, boolean finished) {
		int userId = r.getInt("UserID");
		int id = r.getInt("YiMiaoId");
		if (server.accounts.find(userId) == null || inSchedule(userId, id) < 0) {
			return "0";
		}
		Set<Integer> set = of(done, userId);
		return (finished ? set.add(id) : set.remove(id)) ? "1" : "0";
	}

	void register(WebServer server) {
		this.server = server;
		String path = "/mob/json/tools/ym/Index.aspx";
		server.on(path, "11", r -> server.accounts.find(r.getInt("UserID")) == null ? "0" : "1");
		server.on(path, "8", r -> schedule(r.getInt("UserID")));
		server.on(path, "2", r -> setAdded(r, true));
		server.on(path, "3", r -> setAdded(r, false));
		server.on(path, "4", r -> setDone(r, true));
		server.on(path, "5", r -> setDone(r, false));
	}
}
