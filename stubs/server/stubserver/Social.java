/* Part of the web server stand-in: follows, blacklist, reports and search history. */
package stubserver;

public class Social {
	void register(WebServer server) {
	}
}
