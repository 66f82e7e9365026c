/* Part of the web server stand-in: the growth diary and its images. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Diary {
	/** An uploaded picture; it has no owner until an entry or an import takes it. */
	public static class Image {
		public final int id;
		public final byte[] data;
		public final String createTime;
		public int userId;

		Image(int id, byte[] data, String createTime) {
			this.id = id;
			this.data = data;
			this.createTime = createTime;
		}
	}

	public static class Entry {
		public final int id;
		public final int userId;
		public String content;
		public String first;
		public String date;
		public boolean addToTopic;
		public final List<Integer> imageIds = new ArrayList<Integer>();

		Entry(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	private final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
	private final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();
	private WebServer server;

	public synchronized List<Image> images() {
		return new ArrayList<Image>(images.values());
	}

	public synchronized Entry entry(int id) {
		return entries.get(id);
	}

	/** A user's entries, oldest first. */
	public synchronized List<Entry> entries(int userId) {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry entry : entries.values()) {
			if (entry.userId == userId) {
				list.add(entry);
			}
		}
		return list;
	}

	/** UploadPic_jilu: keeps the picture and answers its new id (0 when no file came). */
	synchronized String upload(WebServer.Request r) {
		byte[] data = r.files.get("filedata");
		if (data == null || data.length == 0) {
			return "0";
		}
		Image image = new Image(1 + images.size(), data, r.get("createtime"));
		images.put(image.id, image);
		return String.valueOf(image.id);
	}

	/** The pictures of a comma list that this user may take (unowned or already theirs); null if any is not. */
	private List<Image> take(int userId, String ids) {
		List<Image> list = new ArrayList<Image>();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Image image;
			try {
				image = images.get(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
			if (image == null || image.userId != 0 && image.userId != userId) {
				return null;
			}
			list.add(image);
		}
		return list;
	}

	/** riji type=1 (add) and type=3 (edit RijiID): the entry id, -1 for a bad user, 0 otherwise. */
	synchronized String save(WebServer.Request r, boolean edit) {
		int userId = r.getInt("userid");
		if (!server.accounts.check(userId, r.get("password"))) {
			return "-1";
		}
		Entry entry = edit ? entries.get(r.getInt("RijiID")) : new Entry(1 + entries.size(), userId);
		List<Image> pictures = take(userId, r.get("ImageIDs"));
		if (entry == null || entry.userId != userId || pictures == null) {
			return "0";
		}
		entry.content = r.get("ContentDetails");
		entry.first = r.get("First");
		entry.addToTopic = r.getInt("AddToTopic") == 1;
		String date = r.get("Date");
		entry.date = !date.isEmpty() ? date : entry.date != null ? entry.date : new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		entry.imageIds.clear();
		for (Image image : pictures) {
			image.userId = userId;
			entry.imageIds.add(image.id);
		}
		entries.put(entry.id, entry);
		return String.valueOf(entry.id);
	}

	/** RiJi type=2: the pictures sent become entries of the user, one per day taken; 1 ok, 0 fail. */
	synchronized String importImages(WebServer.Request r) {
		int userId = r.getInt("userid");
		List<Image> pictures = take(userId, r.get("ImageIDs"));
		if (!server.accounts.check(userId, r.get("password")) || pictures == null || pictures.isEmpty()) {
			return "0";
		}
		Map<String, Entry> byDay = new LinkedHashMap<String, Entry>();
		for (Image image : pictures) {
			Entry entry = byDay.get(image.createTime);
			if (entry == null) {
				entry = new Entry(1 + entries.size(), userId);
				entry.content = "";
				entry.first = "";
				entry.date = image.createTime;
				entries.put(entry.id, entry);
				byDay.put(image.createTime, entry);
			}
			image.userId = userId;
			entry.imageIds.add(image.id);
		}
		return "1";
	}

	void register(WebServer server) {
		this.server = server;
		server.on("/HttpHandler/UploadPic_jilu.aspx", null, this::upload);
		server.on("/mob/riji.aspx", "1", r -> save(r, false));
		server.on("/mob/riji.aspx", "3", r -> save(r, true));
		server.on("/mob/riji.aspx", "2", this::importImages);
	}
}
