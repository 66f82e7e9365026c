/* Part of the web server stand-in: what the app asks at start (ad settings, latest version, log-in ping). */
package stubserver;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppInfo {
	/** The pop-up ad settings: news on/off, news percent, topic on/off, topic percent. */
	public volatile String adConfig = "1|10|1|10";
	/** The newest versionCode the site knows; 0 means no update is offered. */
	public volatile int latestVersion = 0;
	/** Users who reported being logged in with a push alias (topic.aspx type=1005). */
	public final Set<Integer> aliasUsers = ConcurrentHashMap.newKeySet();

	void register(WebServer server) {
		server.on("/mob/config/ad_config.html", null, r -> adConfig);
		server.on("/mob/json/getUpdateInfo.aspx", "1", r -> String.valueOf(latestVersion));
		server.on("/mob/topic.aspx", "1005", r -> {
			aliasUsers.add(r.getInt("userid"));
			return "1";
		});
	}
}
