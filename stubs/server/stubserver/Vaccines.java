/* Part of the web server stand-in: the vaccine assistant. */
package stubserver;

public class Vaccines {
	void register(WebServer server) {
	}
}
