/* Part of the web server stand-in: topics, comments, circles (themes), their image uploads and the photo wall. */
package stubserver;

public class Topics {
	void register(WebServer server) {
	}
}
