/*
 * Stand-in for the app's web server (an ASP.NET site that cannot be had here): a small working
 * replacement on com.sun.net.httpserver, listening on 127.0.0.1:80 and keeping its state in memory.
 * stubs/hosts points every host name the app uses at this machine. Paths, `type` and parameter
 * names are matched without regard to case, as the original server does. Each part of the site
 * (AppInfo, Messages, ...) registers its requests here by path and type.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class WebServer {
	/** One request: query and form fields by name (any case), and uploaded files. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String path) {
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The field as a number; 0 when it is absent or not a number. */
		public int getInt(String name) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	public interface Handler {
		/** The reply body: a String (sent as UTF-8) or a byte[]; null is 404. */
		Object handle(Request request);
	}

	private static WebServer instance;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer server;
	public final AppInfo app = new AppInfo();
	public final Messages messages = new Messages();
	public final Accounts accounts = new Accounts();
	public final Topics topics = new Topics();
	public final Social social = new Social();
	public final Shop shop = new Shop();
	public final Diary diary = new Diary();
	public final Vaccines vaccines = new Vaccines();

	private WebServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::serve);
		app.register(this);
		messages.register(this);
		accounts.register(this);
		topics.register(this);
		social.register(this);
		shop.register(this);
		diary.register(this);
		vaccines.register(this);
		server.start();
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized WebServer start() {
		if (instance == null) {
			try {
				instance = new WebServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on 127.0.0.1:80", e);
			}
		}
		return instance;
	}

	/** Registers a handler for a path; with a type, only for requests whose `type` is that value. */
	public void on(String path, String type, Handler handler) {
		handlers.put(key(path, type), handler);
	}

	private static String key(String path, String type) {
		return path.toLowerCase(Locale.ROOT) + (type == null ? "" : "?type=" + type);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object body;
		try {
			Request request = new Request(exchange.getRequestURI().getPath());
			parseFields(request, exchange.getRequestURI().getRawQuery());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] content = readAll(exchange.getRequestBody());
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				Multipart.parse(request, contentType, content);
			} else if (content.length > 0) {
				parseFields(request, new String(content, StandardCharsets.UTF_8));
			}
			Handler handler = handlers.get(key(request.path, request.get("type").trim()));
			if (handler == null) {
				handler = handlers.get(key(request.path, null));
			}
			body = handler == null ? null : handler.handle(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		byte[] bytes = body instanceof byte[] ? (byte[]) body
				: body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Query strings and form bodies are URL-encoded alike (a '+' is a space). */
	private static void parseFields(Request request, String fields) {
		if (fields == null) {
			return;
		}
		for (String pair : fields.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The site's JSON answer: IsSuccess as a JSON boolean, Msg, and Info when there is one. */
	@SuppressWarnings("unchecked")
	static String reply(boolean success, String msg, Map<String, Object> info) {
		JSONObject reply = new JSONObject();
		reply.put("IsSuccess", success);
		reply.put("Msg", msg);
		if (info != null) {
			reply.put("Info", info);
		}
		return reply.toJSONString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
