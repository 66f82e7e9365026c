/* Part of the web server stand-in: favourites (articles, goods) and the shopping checklists. */
package stubserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Shop {
	/** A user's checklist ("book"): its items by book-content id, and who liked it. */
	public static class Book {
		public final int id;
		public final int userId;
		public String name;
		public int classId;
		public int isPrivate;
		public final Map<Integer, BookItem> items = new LinkedHashMap<Integer, BookItem>();
		public final Set<Integer> likes = new HashSet<Integer>();

		Book(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}

		public BookItem find(int contentId) {
			for (BookItem item : items.values()) {
				if (item.contentId == contentId) {
					return item;
				}
			}
			return null;
		}
	}

	/** One goods item put in a book, ticked (selected 1) once it is prepared. */
	public static class BookItem {
		public final int id;
		public final int contentId;
		public int selected;

		BookItem(int id, int contentId) {
			this.id = id;
			this.contentId = contentId;
		}
	}

	/** A goods item a user added to a class of their own. */
	public static class Item {
		public final int id;
		public final int userId;
		public final int classId;
		public final String name;

		Item(int id, int userId, int classId, String name) {
			this.id = id;
			this.userId = userId;
			this.classId = classId;
			this.name = name;
		}
	}

	/** Favourite articles and goods, "userId:id" to the goods' ClickUrl ("" for articles). */
	public final Map<String, String> articles = new LinkedHashMap<String, String>();
	public final Map<String, String> goods = new LinkedHashMap<String, String>();
	/** Goods a user marked as prepared, "userId:contentId". */
	public final Set<String> selected = new HashSet<String>();
	public final Map<Integer, Book> books = new LinkedHashMap<Integer, Book>();
	public final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
	/** QingDan types whose bad login is answered -1 (the others answer 0). */
	private static final List<Integer> MINUS_ONE = Arrays.asList(1, 2, 101, 103, 111, 112, 113);
	private int nextId = 100001;
	private WebServer server;

	void register(WebServer server) {
		this.server = server;
		for (String type : new String[] {"100", "101", "102"}) {
			server.on("/mob/Zhishi.aspx", type, r -> favourite(articles, "ContentID", r));
			server.on("/mob/taobaoke.aspx", type, r -> favourite(goods, "TaobaokeID", r));
		}
		for (String type : "1 2 101 102 103 104 105 106 107 108 109 110 111 112 113".split(" ")) {
			server.on("/mob/QingDan.aspx", type, this::qingDan);
		}
	}

	/** type 100 sets a favourite, 101 clears it, 102 tells whether it is set. */
	private synchronized Object favourite(Map<String, String> favourites, String idName, WebServer.Request r) {
		int type = r.getInt("type");
		String key = r.getInt("UserID") + ":" + r.getInt(idName);
		if (type == 102) {
			return favourites.containsKey(key) ? "1" : "0";
		}
		if (r.getInt(idName) <= 0 || !login(r)) {
			return "0";
		}
		if (type == 100) {
			favourites.put(key, r.get("ClickUrl"));
			return "1";
		}
		return favourites.remove(key) != null ? "1" : "0";
	}

	/** Makes a book for a user. */
	public synchronized Book addBook(int userId, String name, int classId, int isPrivate) {
		Book book = new Book(nextId++, userId);
		book.name = name;
		book.classId = classId;
		book.isPrivate = isPrivate;
		books.put(book.id, book);
		return book;
	}

	/** Puts a goods item in a book; null when it is there already. */
	public synchronized BookItem addItem(Book book, int contentId) {
		if (contentId <= 0 || book.find(contentId) != null) {
			return null;
		}
		BookItem item = new BookItem(nextId++, contentId);
		book.items.put(item.id, item);
		return item;
	}

	private synchronized Object qingDan(WebServer.Request r) {
		int type = r.getInt("type");
		int user = r.getInt("UserID");
		int content = r.getInt("ContentID");
		Book book = books.get(r.getInt("BookId"));
		if (type == 110) {
			return book != null && book.likes.contains(user) ? "1" : "0";
		}
		if (!login(r)) {
			return MINUS_ONE.contains(type) ? "-1" : "0";
		}
		boolean mine = book != null && book.userId == user;
		switch (type) {
		case 1:
			return bit(content > 0 && selected.add(user + ":" + content));
		case 2:
			return bit(selected.remove(user + ":" + content));
		case 101:
		case 111:
			String name = r.get("BookName").trim();
			if (name.isEmpty() || type == 111 && !mine) {
				return "0";
			}
			if (type == 101) {
				addBook(user, name, r.getInt("ClassId"), r.getInt("IsPrivate"));
			} else {
				book.name = name;
				book.classId = r.getInt("ClassId");
				book.isPrivate = r.getInt("IsPrivate");
			}
			return "1";
		case 112:
			return bit(mine && books.remove(book.id) != null);
		case 102:
			String itemName = r.get("GoodsClassName").trim();
			if (itemName.isEmpty() || r.getInt("ClassId") <= 0) {
				return "0";
			}
			Item item = new Item(nextId++, user, r.getInt("ClassId"), itemName);
			items.put(item.id, item);
			return "1";
		case 103:
			Item own = items.get(content);
			if (own == null || own.userId != user) {
				return "0";
			}
			items.remove(content);
			for (Book each : books.values()) {
				each.items.values().removeIf(i -> each.userId == user && i.contentId == content);
			}
			return "1";
		case 104:
			return bit(mine && addItem(book, content) != null);
		case 105:
			BookItem gone = mine ? book.find(content) : null;
			return bit(gone != null && book.items.remove(gone.id) != null);
		case 106:
			for (Book each : books.values()) {
				BookItem ticked = each.userId == user ? each.items.get(r.getInt("BookContentID")) : null;
				if (ticked != null) {
					ticked.selected = r.getInt("IsSelected") == 0 ? 0 : 1;
					return "1";
				}
			}
			return "0";
		case 107:
			return bit(mine && book.items.remove(r.getInt("BookContentID")) != null);
		case 113:
			if (!mine) {
				return "0";
			}
			for (BookItem each : book.items.values()) {
				if (selected.contains(user + ":" + each.contentId)) {
					each.selected = 1;
				}
			}
			return "1";
		case 108:
			if (book == null || book.isPrivate != 0 && !mine) {
				return "0";
			}
			Book copy = addBook(user, book.name, book.classId, 0);
			for (BookItem each : book.items.values()) {
				addItem(copy, each.contentId);
			}
			return "1";
		case 109:
			return bit(book != null && book.likes.add(user));
		}
		return null;
	}

	/** The user's password, as sent raw or URL-encoded (where a space arrives as '+'). */
	private boolean login(WebServer.Request r) {
		String password = r.get("Password");
		return server.accounts.check(r.getInt("UserID"), password)
				|| server.accounts.check(r.getInt("UserID"), password.replace('+', ' '));
	}

	private static String bit(boolean done) {
		return done ? "1" : "0";
	}
}
