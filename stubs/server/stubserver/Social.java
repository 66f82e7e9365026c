/* Part of the web server stand-in: follows, blacklist, reports and search history. */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Social {
	/** One report (HandleData type=101) as it was sent. */
	public static class Report {
		public final int userId, reportedUserId, bankuaiId, themeId, commentId;
		public final String feedback;

		Report(WebServer.Request r) {
			userId = r.getInt("userid");
			reportedUserId = r.getInt("jubaouserid");
			feedback = r.get("feedback").trim();
			bankuaiId = r.getInt("bankuaiId");
			themeId = r.getInt("themeId");
			commentId = r.getInt("commentId");
		}
	}

	static final long BAR_MILLIS = 24L * 60 * 60 * 1000;

	private WebServer server;
	/** "user>followed" pairs. */
	private final Set<String> follows = new HashSet<String>();
	/** "user>barred" pairs and when the bar ends. */
	private final Map<String, Long> bars = new HashMap<String, Long>();
	private final List<Report> reports = new ArrayList<Report>();
	/** Search history: the user id and keyword of each entry, by StatisticsId. */
	private final Map<Integer, Integer> searchUsers = new LinkedHashMap<Integer, Integer>();
	private final Map<Integer, String> searchWords = new HashMap<Integer, String>();
	private int lastSearchId = 5000;

	public synchronized boolean follows(int userId, int followedId) {
		return follows.contains(userId + ">" + followedId);
	}

	/** True while the user has barred the other from replying to them (24 hours from usercenter type=24). */
	public synchronized boolean barred(int userId, int barredId) {
		Long until = bars.get(userId + ">" + barredId);
		return until != null && until > System.currentTimeMillis();
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	/** Records a search the user made (as the search page's own request does) and returns its StatisticsId. */
	public synchronized int recordSearch(int userId, String keyword) {
		searchUsers.put(++lastSearchId, userId);
		searchWords.put(lastSearchId, keyword);
		return lastSearchId;
	}

	/** The user's search history, oldest first. */
	public synchronized List<String> searchHistory(int userId) {
		List<String> keywords = new ArrayList<String>();
		for (Map.Entry<Integer, Integer> entry : searchUsers.entrySet()) {
			if (entry.getValue() == userId) {
				keywords.add(searchWords.get(entry.getKey()));
			}
		}
		return keywords;
	}

	private synchronized String follow(WebServer.Request r, boolean on) {
		int userId = r.getInt("UserID"), followedId = r.getInt("GuanZhuUserID");
		if (!server.accounts.check(userId, r.get("Password")) || server.accounts.find(followedId) == null || userId == followedId) {
			return "0";
		}
		if (on && follows.add(userId + ">" + followedId)) {
			server.messages.add(followedId, 5);
		} else if (!on) {
			follows.remove(userId + ">" + followedId);
		}
		return "1";
	}

	private synchronized String bar(WebServer.Request r) {
		int userId = r.getInt("UserID"), barredId = r.getInt("blackUserId");
		if (server.accounts.find(userId) == null || server.accounts.find(barredId) == null || userId == barredId) {
			return "0";
		}
		bars.put(userId + ">" + barredId, System.currentTimeMillis() + BAR_MILLIS);
		return "1";
	}

	private synchronized String report(WebServer.Request r) {
		Report report = new Report(r);
		if (report.feedback.isEmpty()) {
			return "-2";
		}
		reports.add(report);
		return "1";
	}

	private synchronized String deleteSearch(WebServer.Request r) {
		Integer owner = searchUsers.get(r.getInt("StatisticsId"));
		if (owner == null || owner != r.getInt("UserID")) {
			return "0";
		}
		searchUsers.remove(r.getInt("StatisticsId"));
		searchWords.remove(r.getInt("StatisticsId"));
		return "1";
	}

	void register(WebServer server) {
		this.server = server;
		server.on("/mob/usercenter.aspx", "2", r -> follow(r, true));
		server.on("/mob/usercenter.aspx", "3", r -> follow(r, false));
		server.on("/mob/usercenter.aspx", "4", r -> follows(r.getInt("UserID"), r.getInt("GuanZhuUserID")) ? "1" : "0");
		server.on("/mob/usercenter.aspx", "24", r -> bar(r));
		server.on("/mob/HandleData.aspx", "101", r -> report(r));
		server.on("/mob/json/Search/SearchIndex.aspx", "4", r -> deleteSearch(r));
	}
}
