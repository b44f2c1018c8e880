/*
 * Part of the stand-in server (see stubserver.Server): micro-blog posts, kept in the table feeds
 * (a repost keeps the original's feed_id in sid, a class post its class_id, a club post the club's
 * assn_id in send_obj), with their comments, likes (diggs), favourites and uploaded pictures
 * (attachs). A post with app_name "activity" is a comment on the event send_obj.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Call;
import stubserver.Store;
import stubserver.Upload;

public class WeiboStatuses {

	/** A post by the token's user, or by mid when no token comes (activation's first post). */
	public static Object sendWeibo(Call c) throws Exception {
		JSONObject u = c.me() != null ? c.me() : Store.user(c.p("mid"));
		if (u == null || c.p("content") == null || c.p("content").trim().isEmpty()) {
			return "0";
		}
		JSONObject feed = new JSONObject().put("uid", u.getString("uid")).put("uname", u.optString("uname")).put("feed_content", c.p("content"))
				.put("ctime", Store.now()).put("type", "post").put("from", c.p("from")).put("app_name", c.p("app_name"))
				.put("app_id", c.p("app_id")).put("repost_count", "0").put("comment_count", "0").put("digg_count", "0");
		if (!target(feed, u, c)) {
			return "0";
		}
		return Store.insert("feeds", "feed_id", feed).getString("feed_id");
	}

	/** A post with the pictures of attach_id ("7|9|12", uploaded by uploadpic): a "postimage". */
	public static Object sendWeibo1(Call c) throws Exception {
		JSONObject u = c.me();
		JSONArray attach = new JSONArray();
		for (String id : (c.p("attach_id") == null ? "" : c.p("attach_id")).split("\\|")) {
			JSONObject a = Store.find("attachs", "attach_id", id.trim());
			if (a != null) {
				attach.put(new JSONObject().put("attach_id", a.getString("attach_id")).put("attach_url", a.getString("url"))
						.put("attach_small", a.getString("url")).put("attach_middle", a.getString("url")));
			}
		}
		String content = c.p("content") == null ? "" : c.p("content");
		if (u == null || (attach.length() == 0 && content.trim().isEmpty())) {
			return "0";
		}
		JSONObject feed = new JSONObject().put("uid", u.getString("uid")).put("uname", u.optString("uname")).put("feed_content", content)
				.put("ctime", Store.now()).put("type", attach.length() > 0 ? "postimage" : "post").put("from", c.p("from"))
				.put("app_name", c.p("app_name")).put("app_id", c.p("app_id")).put("attach", attach);
		if (!target(feed, u, c)) {
			return "0";
		}
		return Store.insert("feeds", "feed_id", feed).getString("feed_id");
	}

	/**
	 * Where a post goes: a class post (app_name squad) to the poster's class, a club post (assn) to
	 * club send_obj, of which the poster must be a member; with its place when location is 1.
	 */
	private static boolean target(JSONObject feed, JSONObject u, Call c) throws Exception {
		if ("squad".equals(c.p("app_name"))) {
			if (u.optString("class_id").isEmpty()) {
				return false;
			}
			feed.put("class_id", u.getString("class_id"));
		} else if ("assn".equals(c.p("app_name"))) {
			if (Assn.member(c.p("send_obj"), u.getString("uid")) == null) {
				return false;
			}
		}
		feed.put("send_obj", c.p("send_obj"));
		if ("1".equals(c.p("location"))) {
			feed.put("latitude", c.p("latitude")).put("longitude", c.p("longitude")).put("place", c.p("place"));
		}
		return true;
	}

	/** The posts of class classgroup_id, newest first, count a page. */
	public static Object squad_timeline(Call c) throws Exception {
		return timeline("class_id", c.p("classgroup_id"), "squad", c);
	}

	/** The posts of club assn_id, newest first, count a page. */
	public static Object assn_timeline(Call c) throws Exception {
		return timeline("send_obj", c.p("assn_id"), "assn", c);
	}

	/** The posts of group org_id (sent to it as to a club), newest first, count a page. */
	public static Object org_timeline(Call c) throws Exception {
		return timeline("send_obj", c.p("org_id"), "assn", c);
	}

	private static JSONArray timeline(String key, String value, String app, Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject feed : Store.where("feeds", key, value == null ? "" : value.trim())) {
			if (app.equals(feed.optString("app_name"))) {
				rows.add(feed);
			}
		}
		Collections.reverse(rows);
		return items(page(rows, c), c.uid());
	}

	/** Keeps the uploaded picture and answers its attach id. */
	public static Object uploadpic(Call c) throws Exception {
		Upload file = c.files.isEmpty() ? null : c.files.values().iterator().next();
		if (c.me() == null || file == null || file.data.length == 0) {
			return "";
		}
		JSONObject a = Store.insert("attachs", "attach_id", new JSONObject().put("uid", c.uid()).put("name", file.name).put("url", Store.save(file)));
		return new JSONObject().put("info", new JSONArray().put(new JSONObject().put("attach_id", a.getString("attach_id"))));
	}

	/** One post as the detail screen reads it, with the caller's like and favourite. */
	public static Object show(Call c) throws Exception {
		JSONObject feed = Store.find("feeds", "feed_id", c.p("id"));
		if (feed == null) {
			return "";
		}
		String me = c.uid() != null ? c.uid() : c.p("mid");
		return item(feed, me).put("iscoll", new JSONObject().put("colled", favourite(feed.getString("feed_id"), me) != null ? "1" : "0"));
	}

	/** The comments on post id, newest first. */
	public static Object comments(Call c) throws Exception {
		List<JSONObject> rows = Store.where("comments", "row_id", c.p("id"));
		Collections.reverse(rows);
		return page(rows, c);
	}

	/** A comment by the caller on post row_id; ifShareFeed "1" also reposts it with the same text. */
	public static Object comment(Call c) throws Exception {
		JSONObject u = c.me();
		JSONObject feed = Store.find("feeds", "feed_id", c.p("row_id"));
		if (u == null || feed == null || c.p("content") == null || c.p("content").trim().isEmpty()) {
			return "0";
		}
		Store.insert("comments", "comment_id", new JSONObject().put("row_id", feed.getString("feed_id")).put("uid", u.getString("uid"))
				.put("content", c.p("content")).put("ctime", Store.now()).put("from", c.p("from")).put("app_name", c.p("app_name")));
		if ("1".equals(c.p("ifShareFeed"))) {
			repost(u, feed, c.p("content"), c.p("from"));
		}
		return "1";
	}

	/** The caller reposts post sid with content. */
	public static Object repost(Call c) throws Exception {
		JSONObject u = c.me();
		JSONObject feed = Store.find("feeds", "feed_id", c.p("sid"));
		if (u == null || feed == null || c.p("content") == null || c.p("content").trim().isEmpty()) {
			return "0";
		}
		repost(u, feed, c.p("content"), c.p("from"));
		return "1";
	}

	private static void repost(JSONObject u, JSONObject feed, String content, String from) throws Exception {
		Store.insert("feeds", "feed_id", new JSONObject().put("uid", u.getString("uid")).put("uname", u.optString("uname"))
				.put("feed_content", content).put("ctime", Store.now()).put("type", "repost").put("from", from)
				.put("app_name", "public").put("sid", feed.getString("feed_id")));
	}

	/** The posts of user_id, newest first, count a page. */
	public static Object user_timeline(Call c) throws Exception {
		List<JSONObject> rows = Store.where("feeds", "uid", c.p("user_id"));
		Collections.reverse(rows);
		return items(page(rows, c), c.uid());
	}

	/** The comments on event activity_id (posts with app_name "activity"), newest first, with their time in unix seconds. */
	public static Object activity_timeline(Call c) throws Exception {
		List<JSONObject> rows = Store.where("feeds", "send_obj", c.p("activity_id"));
		Collections.reverse(rows);
		JSONArray out = new JSONArray();
		for (JSONObject feed : rows) {
			if ("activity".equals(feed.optString("app_name"))) {
				long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(feed.getString("ctime")).getTime() / 1000;
				out.put(item(feed, c.uid()).put("publish_time", String.valueOf(time)).put("content", feed.getString("feed_content")).put("app", "activity"));
			}
		}
		return out;
	}

	/** Every public post (not those of a class, club or event), newest first, count a page. */
	public static Object public_timeline(Call c) throws Exception {
		List<JSONObject> rows = Store.where("feeds", "app_name", "public");
		Collections.reverse(rows);
		return items(page(rows, c), c.uid());
	}

	/** The posts of mid (or else the caller) and of the users they follow, newest first. */
	public static Object friends_timeline(Call c) throws Exception {
		String uid = c.p("mid") != null ? c.p("mid") : c.uid();
		Set<String> authors = new HashSet<>();
		authors.add(uid);
		for (JSONObject f : Store.where("follows", "uid", uid)) {
			authors.add(f.getString("fid"));
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject feed : Store.rows("feeds")) {
			if (authors.contains(feed.getString("uid"))) {
				rows.add(feed);
			}
		}
		Collections.reverse(rows);
		return items(page(rows, c), c.uid());
	}

	/** The posts the caller (or else mid) keeps among the favourites, the last kept first. */
	public static Object favorite_weibo(Call c) throws Exception {
		List<JSONObject> kept = Store.where("favorites", "uid", c.uid() != null ? c.uid() : c.p("mid"));
		Collections.reverse(kept);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : kept) {
			JSONObject feed = Store.find("feeds", "feed_id", f.getString("source_id"));
			if (feed != null) {
				rows.add(feed);
			}
		}
		return items(page(rows, c), c.uid());
	}

	static JSONArray items(JSONArray feeds, String viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < feeds.length(); i++) {
			out.put(item(feeds.getJSONObject(i), viewer));
		}
		return out;
	}

	/** The caller likes post feed_id: "1", or "0" when it was liked already. */
	public static Object add_digg(Call c) throws Exception {
		JSONObject feed = Store.find("feeds", "feed_id", c.p("feed_id"));
		if (c.me() == null || feed == null || digg(feed.getString("feed_id"), c.uid()) != null) {
			return "0";
		}
		Store.table("diggs").put(new JSONObject().put("feed_id", feed.getString("feed_id")).put("uid", c.uid()).put("ctime", Store.now()));
		return "1";
	}

	/** The caller takes back the like of post feed_id: "1", or "0" when there was none. */
	public static Object del_digg(Call c) throws Exception {
		JSONObject d = digg(c.p("feed_id"), c.uid());
		if (d == null) {
			return "0";
		}
		Store.delete("diggs", d);
		return "1";
	}

	/** The caller keeps post source_id among the favourites: "1", or "0" when it was there. */
	public static Object favorite_create(Call c) throws Exception {
		JSONObject feed = Store.find("feeds", "feed_id", c.p("source_id"));
		if (c.me() == null || feed == null || favourite(feed.getString("feed_id"), c.uid()) != null) {
			return "0";
		}
		Store.table("favorites").put(new JSONObject().put("source_id", feed.getString("feed_id")).put("uid", c.uid())
				.put("source_table_name", c.p("source_table_name")).put("source_app", c.p("source_app")).put("ctime", Store.now()));
		return "1";
	}

	/** The caller drops post source_id from the favourites: "1", or "0" when it was not there. */
	public static Object favorite_destroy(Call c) throws Exception {
		JSONObject f = favourite(c.p("source_id"), c.uid());
		if (f == null) {
			return "0";
		}
		Store.delete("favorites", f);
		return "1";
	}

	/** A post as the feeds show it: the author's avatar, live counts, the viewer's like, a repost's original. */
	static JSONObject item(JSONObject feed, String viewer) throws Exception {
		String id = feed.getString("feed_id");
		JSONObject item = new JSONObject(feed.toString());
		JSONObject author = Store.user(feed.getString("uid"));
		item.put("avatar_small", author.optString("avatar_small")).put("avatar_middle", author.optString("avatar_middle"))
				.put("comment_count", String.valueOf(Store.where("comments", "row_id", id).size()))
				.put("repost_count", String.valueOf(Store.where("feeds", "sid", id).size()))
				.put("digg_count", String.valueOf(Store.where("diggs", "feed_id", id).size()))
				.put("is_digg", digg(id, viewer) != null ? "1" : "0").put("has_attach", feed.has("attach") ? "1" : "0")
				.put("from", feed.optString("from", "0"));
		JSONObject original = feed.has("sid") ? Store.find("feeds", "feed_id", feed.getString("sid")) : null;
		if (original != null) {
			item.put("transpond_data", new JSONObject().put("feed_id", original.getString("feed_id")).put("uname", original.optString("uname"))
					.put("feed_content", original.optString("feed_content")).put("type", original.optString("type"))
					.put("attach", original.optJSONArray("attach") != null ? original.getJSONArray("attach") : new JSONArray()));
		}
		return item;
	}

	private static JSONObject digg(String feed, String uid) throws Exception {
		for (JSONObject d : Store.where("diggs", "feed_id", feed)) {
			if (d.getString("uid").equals(uid)) {
				return d;
			}
		}
		return null;
	}

	private static JSONObject favourite(String feed, String uid) throws Exception {
		for (JSONObject f : Store.where("favorites", "source_id", feed)) {
			if (f.getString("uid").equals(uid)) {
				return f;
			}
		}
		return null;
	}

	/** Page page (from 1) of count rows (20 when not sent). */
	static JSONArray page(List<JSONObject> rows, Call c) {
		int count = c.i("count") > 0 ? c.i("count") : 20;
		int from = Math.max(c.i("page") - 1, 0) * count;
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < from + count; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** The users whose name holds key, as the user lists show them. */
	public static Object weibo_search_user(Call c) throws Exception {
		JSONArray out = new JSONArray();
		String key = c.p("key") == null ? "" : c.p("key").trim();
		for (JSONObject u : Store.rows("users")) {
			if (!key.isEmpty() && u.optString("uname").contains(key)) {
				out.put(User.card(u.getString("uid"), c.uid()));
			}
		}
		return out;
	}

	/**
	 * The posts and comments that name the caller ("@uname"), the latest first, as feed items; a
	 * comment shows as its author's words quoting the post it was made on.
	 */
	public static Object mentions(Call c) throws Exception {
		JSONObject me = c.me();
		List<JSONObject> rows = new ArrayList<>();
		if (me == null) {
			return new JSONArray();
		}
		String at = "@" + me.optString("uname");
		for (JSONObject feed : Store.rows("feeds")) {
			if (feed.optString("feed_content").contains(at)) {
				rows.add(item(feed, c.uid()));
			}
		}
		for (JSONObject comment : Store.rows("comments")) {
			JSONObject feed = Store.find("feeds", "feed_id", comment.getString("row_id"));
			if (feed != null && comment.optString("content").contains(at)) {
				JSONObject said = new JSONObject(feed.toString()).put("uid", comment.getString("uid"))
						.put("uname", Store.user(comment.getString("uid")).optString("uname")).put("feed_content", comment.getString("content"))
						.put("ctime", comment.getString("ctime")).put("type", "repost").put("sid", feed.getString("feed_id"));
				said.remove("attach");
				rows.add(item(said, c.uid()));
			}
		}
		rows.sort((a, b) -> b.optString("ctime").compareTo(a.optString("ctime")));
		return page(rows, c);
	}

	/** Others' comments on the caller's posts, the latest first, each with its post (sourceInfo). */
	public static Object comments_to_me(Call c) throws Exception {
		String me = c.uid();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject comment : Store.rows("comments")) {
			JSONObject feed = Store.find("feeds", "feed_id", comment.getString("row_id"));
			if (me != null && feed != null && feed.getString("uid").equals(me) && !comment.getString("uid").equals(me)) {
				JSONObject u = Store.user(comment.getString("uid"));
				rows.add(new JSONObject().put("comment_id", comment.getString("comment_id")).put("content", comment.getString("content"))
						.put("ctime", comment.getString("ctime")).put("sourceInfo", item(feed, me))
						.put("user_info", new JSONObject().put("uid", u.getString("uid")).put("uname", u.optString("uname"))
								.put("avatar_small", u.optString("avatar_small"))));
			}
		}
		Collections.reverse(rows);
		return page(rows, c);
	}
}
