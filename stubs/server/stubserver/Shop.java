/* Part of the web server stand-in: favourites (articles, goods) and the shopping checklists. */
package stubserver;

public class Shop {
	void register(WebServer server) {
	}
}
