/* Part of the web server stand-in: topics, comments, circles (themes), their image uploads and the photo wall. */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;

public class Topics {
	public static class Image {
		public final int id, width, height;
		public final boolean theme;
		public final String url;
		/** Who posted it with a topic, comment or circle; 0 while it is only uploaded. */
		public int userId;

		Image(int id, int width, int height, boolean theme, String url) {
			this.id = id;
			this.width = width;
			this.height = height;
			this.theme = theme;
			this.url = url;
		}
	}

	public static class Topic {
		public final int id, userId, themeId;
		public final String title, content, link, linkName;
		public final List<Image> images;
		public final List<Comment> comments = new ArrayList<Comment>();

		Topic(int id, int userId, int themeId, String title, String content, String link, String linkName, List<Image> images) {
			this.id = id;
			this.userId = userId;
			this.themeId = themeId;
			this.title = title;
			this.content = content;
			this.link = link;
			this.linkName = linkName;
			this.images = images;
		}
	}

	public static class Comment {
		/** replyTo is the comment answered, -1 for the topic itself. */
		public final int id, userId, replyTo;
		public final String text, replyName;
		public String link, linkName;
		public final List<Image> images;

		Comment(int id, int userId, int replyTo, String text, String replyName, List<Image> images) {
			this.id = id;
			this.userId = userId;
			this.replyTo = replyTo;
			this.text = text;
			this.replyName = replyName;
			this.images = images;
		}
	}

	public static class Theme {
		public final int id, userId;
		public final String name;
		public String remark;
		public Image image;

		Theme(int id, int userId, String name, String remark, Image image) {
			this.id = id;
			this.userId = userId;
			this.name = name;
			this.remark = remark;
			this.image = image;
		}
	}

	private WebServer server;
	private int nextId = 100;
	private final Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
	private final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	private final Map<Integer, Theme> themes = new LinkedHashMap<Integer, Theme>();
	private final Set<String> collected = new HashSet<String>();

	void register(WebServer server) {
		this.server = server;
		themes.put(1, new Theme(1, 0, "大杂烩", "什么都可以聊", null));
		server.on("/HttpHandler/UploadPicNew.aspx", null, r -> upload(r.files.get("filedata"), r.getInt("imgtype") == 1));
		server.on("/mob/topic.aspx", "103", this::post);
		server.on("/mob/topic.aspx", "104", this::comment);
		server.on("/mob/topic.aspx", "1000", r -> !server.accounts.check(r.getInt("UserID"), r.get("Password")) ? "-100"
				: deleteTopic(r.getInt("UserID"), r.getInt("TopicID")) ? "1" : "0");
		server.on("/mob/topic.aspx", "1011", r -> !server.accounts.check(r.getInt("UserID"), r.get("Password")) ? "-100"
				: deleteComment(r.getInt("UserID"), 0, r.getInt("commentId")) ? "1" : "0");
		server.on("/mob/topic.aspx", "1012", r -> deleteComment(r.getInt("UserID"), r.getInt("TopicID"), r.getInt("commentId")) ? "1" : "0");
		server.on("/mob/json/Theme/ThemeIndex.aspx", "7002", r -> {
			String refused = refuseTheme(r.getInt("userId"));
			return result(refused == null, refused == null ? "可以创建圈子" : refused);
		});
		server.on("/mob/json/Theme/ThemeIndex.aspx", "3001", this::addTheme);
		server.on("/mob/json/Theme/ThemeIndex.aspx", "3002", this::editTheme);
		server.on("/mob/image.aspx", "1", r -> collect(r, true));
		server.on("/mob/image.aspx", "2", r -> collect(r, false));
		server.on("/mob/image.aspx", "3", r -> isCollected(r.getInt("UserID"), r.getInt("imageid")) ? "1" : "0");
		server.on("/mob/image.aspx", "5", r -> !server.accounts.check(r.getInt("UserID"), r.get("Password")) ? "-100"
				: deletePhoto(r.getInt("UserID"), r.getInt("ImageID")) ? "1" : "0");
	}

	private static String result(boolean ok, String msg) {
		return WebServer.reply(ok, msg, null);
	}

	/** Stores an uploaded picture and serves it at its URL from then on; null when the bytes are no picture. */
	public synchronized Image addImage(byte[] data, boolean theme) {
		BufferedImage picture = null;
		try {
			picture = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
		}
		if (picture == null) {
			return null;
		}
		int id = nextId++;
		String path = (theme ? "/upload/theme/" : "/upload/topic/") + id + ".jpg";
		Image image = new Image(id, picture.getWidth(), picture.getHeight(), theme, "http://www.images.example" + path);
		images.put(id, image);
		server.on(path, null, r -> image(id) == null ? null : data);
		return image;
	}

	@SuppressWarnings("unchecked")
	private String upload(byte[] data, boolean theme) {
		Image image = addImage(data, theme);
		if (image == null) {
			return result(false, "请上传jpg、png或gif格式的图片");
		}
		JSONObject info = new JSONObject();
		info.put("ImageId", image.id);
		info.put("ImageUrl", image.url);
		info.put("ImgWidth", image.width);
		info.put("ImgHeight", image.height);
		return WebServer.reply(true, "上传成功", info);
	}

	public synchronized Image image(int id) {
		return images.get(id);
	}

	/** The uploaded images a post names (ids separated by anything), or null if one is unknown, of the other kind or someone else's. */
	private List<Image> usable(String ids, boolean theme, int userId) {
		List<Image> list = new ArrayList<Image>();
		for (String id : ids.split("\\D+")) {
			if (!id.isEmpty()) {
				Image image = images.get(Integer.parseInt(id));
				if (image == null || image.theme != theme || image.userId != 0 && image.userId != userId) {
					return null;
				}
				list.add(image);
			}
		}
		return list;
	}

	private synchronized String post(WebServer.Request r) {
		int userId = r.getInt("userid");
		if (!server.accounts.check(userId, r.get("password"))) {
			return result(false, "登录信息有误，请重新登录");
		}
		List<Image> list = usable(r.get("ImageID"), false, userId);
		if (r.get("title").trim().isEmpty() || r.get("contentdetails").trim().isEmpty()) {
			return result(false, "标题和内容都不能为空");
		} else if (!themes.containsKey(r.getInt("topicThemeId"))) {
			return result(false, "圈子不存在");
		} else if (list == null) {
			return result(false, "图片不存在，请重新上传");
		}
		addTopic(userId, r.getInt("topicThemeId"), r.get("title").trim(), r.get("contentdetails").trim(), r.get("strurl"), r.get("urlName"), list);
		return result(true, "发布成功");
	}

	public synchronized Topic addTopic(int userId, int themeId, String title, String content, String link, String linkName, List<Image> list) {
		Topic topic = new Topic(nextId++, userId, themeId, title, content, link, linkName, list);
		for (Image image : list) {
			image.userId = userId;
		}
		topics.put(topic.id, topic);
		return topic;
	}

	public synchronized Topic topic(int id) {
		return topics.get(id);
	}

	public synchronized List<Topic> topicsOf(int userId) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic topic : topics.values()) {
			if (topic.userId == userId) {
				list.add(topic);
			}
		}
		return list;
	}

	private static Comment find(Topic topic, int commentId) {
		for (Comment comment : topic.comments) {
			if (comment.id == commentId) {
				return comment;
			}
		}
		return null;
	}

	private synchronized String comment(WebServer.Request r) {
		int userId = r.getInt("userid");
		if (!server.accounts.check(userId, r.get("password"))) {
			return result(false, "登录信息有误，请重新登录");
		}
		Topic topic = topics.get(r.getInt("TopicId"));
		List<Image> list = usable(r.get("ImageID"), false, userId);
		if (topic == null) {
			return result(false, "话题不存在或已被删除");
		} else if (server.social.barred(topic.userId, userId)) {
			return result(false, "您已被楼主禁言，24小时内不能回复");
		} else if (r.getInt("CommentId") > 0 && find(topic, r.getInt("CommentId")) == null) {
			return result(false, "回复的评论不存在或已被删除");
		} else if (list == null) {
			return result(false, "图片不存在，请重新上传");
		} else if (r.get("comment").trim().isEmpty() && list.isEmpty()) {
			return result(false, "评论内容不能为空");
		}
		Comment comment = addComment(topic, userId, r.getInt("CommentId"), r.get("comment").trim(), r.get("replyusername"), list);
		comment.link = r.get("strurl");
		comment.linkName = r.get("urlName");
		return result(true, "评论成功");
	}

	/** A comment on a topic (replyTo -1) or a reply to one of its comments; the topic's owner hears of it (module 3), a replied-to author too (4). */
	public synchronized Comment addComment(Topic topic, int userId, int replyTo, String text, String replyName, List<Image> list) {
		Comment target = find(topic, replyTo);
		Comment comment = new Comment(nextId++, userId, target == null ? -1 : replyTo, text, replyName, list);
		for (Image image : list) {
			image.userId = userId;
		}
		topic.comments.add(comment);
		if (target != null && target.userId != userId) {
			server.messages.add(target.userId, 4);
		}
		if (topic.userId != userId && (target == null || target.userId != topic.userId)) {
			server.messages.add(topic.userId, 3);
		}
		return comment;
	}

	private synchronized boolean deleteTopic(int userId, int topicId) {
		Topic topic = topics.get(topicId);
		return topic != null && topic.userId == userId && topics.remove(topicId) != null;
	}

	/** With a topic id, the topic's owner deletes any comment in it; without, a user deletes their own comment. */
	private synchronized boolean deleteComment(int userId, int topicId, int commentId) {
		for (Topic topic : topics.values()) {
			Comment comment = find(topic, commentId);
			if (comment != null) {
				boolean allowed = topicId > 0 ? topic.id == topicId && topic.userId == userId : comment.userId == userId;
				return allowed && topic.comments.remove(comment);
			}
		}
		return false;
	}

	/** Why the user may not create a circle, or null if they may: each user leads at most one. */
	private synchronized String refuseTheme(int userId) {
		if (server.accounts.find(userId) == null) {
			return "请先登录";
		}
		for (Theme theme : themes.values()) {
			if (theme.userId == userId) {
				return "每位用户只能创建一个圈子，您已经创建了“" + theme.name + "”";
			}
		}
		return null;
	}

	private synchronized String addTheme(WebServer.Request r) {
		int userId = r.getInt("userid");
		String name = r.get("theme").trim();
		String refused = refuseTheme(userId);
		Image image = images.get(r.getInt("imageId"));
		if (refused != null) {
			return result(false, refused);
		} else if (name.isEmpty()) {
			return result(false, "圈子名称不能为空");
		} else if (themeNamed(name) != null) {
			return result(false, "圈子“" + name + "”已经存在");
		} else if (image == null || usable(String.valueOf(image.id), true, userId) == null) {
			return result(false, "请上传圈子图片");
		}
		addTheme(userId, name, r.get("remark").trim(), image);
		return result(true, "圈子“" + name + "”创建成功");
	}

	public synchronized Theme addTheme(int userId, String name, String remark, Image image) {
		Theme theme = new Theme(nextId++, userId, name, remark, image);
		image.userId = userId;
		themes.put(theme.id, theme);
		return theme;
	}

	private synchronized String editTheme(WebServer.Request r) {
		int userId = r.getInt("userid");
		Theme theme = themes.get(r.getInt("themeid"));
		int imageId = r.getInt("imageId");
		if (theme == null) {
			return result(false, "圈子不存在");
		} else if (server.accounts.find(userId) == null || theme.userId != userId) {
			return result(false, "只有圈主才能编辑圈子");
		} else if (imageId != 0 && usable(String.valueOf(imageId), true, userId) == null) {
			return result(false, "图片不存在，请重新上传");
		}
		if (imageId != 0) {
			theme.image = images.get(imageId);
			theme.image.userId = userId;
		}
		theme.remark = r.get("themeRemark").trim();
		return result(true, "修改成功");
	}

	public synchronized Theme themeNamed(String name) {
		for (Theme theme : themes.values()) {
			if (theme.name.equalsIgnoreCase(name)) {
				return theme;
			}
		}
		return null;
	}

	/** Collects or uncollects a photo on the wall for a user whose password is right. */
	private synchronized String collect(WebServer.Request r, boolean on) {
		int userId = r.getInt("UserID");
		Image image = images.get(r.getInt("ImageID"));
		if (!server.accounts.check(userId, r.get("Password")) || image == null || image.theme || image.userId == 0) {
			return "0";
		}
		if (on) {
			collected.add(userId + ":" + image.id);
		} else {
			collected.remove(userId + ":" + image.id);
		}
		return "1";
	}

	public synchronized boolean isCollected(int userId, int imageId) {
		return images.containsKey(imageId) && collected.contains(userId + ":" + imageId);
	}

	/** A user takes their own photo off the wall: out of its topic or comment, no longer served. */
	private synchronized boolean deletePhoto(int userId, int imageId) {
		Image image = images.get(imageId);
		if (image == null || image.theme || image.userId != userId) {
			return false;
		}
		images.remove(imageId);
		for (Topic topic : topics.values()) {
			topic.images.remove(image);
			for (Comment comment : topic.comments) {
				comment.images.remove(image);
			}
		}
		return true;
	}
}
