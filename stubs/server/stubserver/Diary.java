/* Part of the web server stand-in: the growth diary and its images. */
package stubserver;

public class Diary {
	void register(WebServer server) {
	}
}
