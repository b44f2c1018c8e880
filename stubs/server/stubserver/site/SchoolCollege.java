/*
 * Part of the stand-in server (see stubserver.Server): the school and college boards. A board
 * (schoolcolleges: type "1" a school, "2" a college, target_id its school_id or college_id, intro)
 * is made when first opened; its posts are in schoolcollege_posts, their replies in
 * schoolcollege_replies, times in unix seconds.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class SchoolCollege {

	private static String seconds() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * The board of the caller's school (schoolcollege_type 1) or college (2): {schoolcollege_id,
	 * schoolcollege_name, intro, thread_count, follower_count (the users of that school or college)}.
	 */
	public static Object detail(Call c) throws Exception {
		JSONObject me = c.me();
		String type = "1".equals(c.p("schoolcollege_type")) ? "1" : "2";
		String key = type.equals("1") ? "school_id" : "college_id";
		JSONObject target = me == null ? null : Store.find(type.equals("1") ? "schools" : "colleges", key, me.optString(key));
		if (target == null) {
			return "";
		}
		JSONObject board = null;
		for (JSONObject b : Store.where("schoolcolleges", "target_id", target.getString(key))) {
			board = b.getString("type").equals(type) ? b : board;
		}
		if (board == null) {
			board = Store.insert("schoolcolleges", "schoolcollege_id",
					new JSONObject().put("type", type).put("target_id", target.getString(key)).put("intro", ""));
		}
		String id = board.getString("schoolcollege_id");
		return new JSONObject().put("schoolcollege_id", id).put("schoolcollege_name", target.getString("title"))
				.put("intro", board.optString("intro")).put("thread_count", String.valueOf(Store.where("schoolcollege_posts", "schoolcollege_id", id).size()))
				.put("follower_count", String.valueOf(Store.where("users", key, target.getString(key)).size()));
	}

	/** A post as the board lists it. */
	private static JSONObject post(JSONObject p) throws Exception {
		return new JSONObject().put("post_id", p.getString("post_id")).put("schoolcollege_id", p.getString("schoolcollege_id"))
				.put("post_uid", p.getString("uid")).put("post_uname", Store.user(p.getString("uid")).optString("uname"))
				.put("post_time", p.getString("post_time")).put("title", p.getString("title")).put("read_count", p.getString("read_count"))
				.put("reply_count", String.valueOf(Store.where("schoolcollege_replies", "post_id", p.getString("post_id")).size())).put("digest", "0");
	}

	/** The posts of board schoolcollege_id, newest first, a page of them. */
	public static Object article(Call c) throws Exception {
		List<JSONObject> posts = new ArrayList<JSONObject>(Store.where("schoolcollege_posts", "schoolcollege_id",
				c.p("schoolcollege_id") == null ? "" : c.p("schoolcollege_id").trim()));
		Collections.reverse(posts);
		JSONArray page = WeiboStatuses.page(posts, c);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(post(page.getJSONObject(i)));
		}
		return out;
	}

	/** Post post_id with its content, which counts a read. */
	public static Object article_detail(Call c) throws Exception {
		JSONObject p = Store.find("schoolcollege_posts", "post_id", c.p("post_id") == null ? "" : c.p("post_id").trim());
		if (p == null) {
			return "";
		}
		p.put("read_count", String.valueOf(p.getInt("read_count") + 1));
		return post(p).put("content", p.getString("content"));
	}

	/** The replies to post post_id, oldest first, a page of them: [{reply_id, post_id, reply_uname, ctime, content}]. */
	public static Object commentList(Call c) throws Exception {
		JSONArray page = WeiboStatuses.page(Store.where("schoolcollege_replies", "post_id", c.p("post_id") == null ? "" : c.p("post_id").trim()), c);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject r = page.getJSONObject(i);
			out.put(new JSONObject().put("reply_id", r.getString("reply_id")).put("post_id", r.getString("post_id"))
					.put("reply_uname", Store.user(r.getString("uid")).optString("uname")).put("ctime", r.getString("ctime")).put("content", r.getString("content")));
		}
		return out;
	}

	/** The caller's reply to post post_id: {message, reply_id}. */
	public static Object comment(Call c) throws Exception {
		JSONObject p = Store.find("schoolcollege_posts", "post_id", c.p("post_id") == null ? "" : c.p("post_id").trim());
		if (c.me() == null || p == null || c.p("content") == null || c.p("content").trim().isEmpty()) {
			return new JSONObject().put("message", "评论失败");
		}
		JSONObject r = Store.insert("schoolcollege_replies", "reply_id", new JSONObject().put("post_id", p.getString("post_id"))
				.put("uid", c.uid()).put("content", c.p("content")).put("ctime", seconds()));
		return new JSONObject().put("message", "评论成功").put("reply_id", r.getString("reply_id"));
	}

	/** The caller's post on board schoolcollege_id: {status, message}. */
	public static Object addPost(Call c) throws Exception {
		JSONObject board = Store.find("schoolcolleges", "schoolcollege_id", c.p("schoolcollege_id") == null ? "" : c.p("schoolcollege_id").trim());
		if (c.me() == null || board == null || c.p("title") == null || c.p("title").trim().isEmpty() || c.p("content") == null) {
			return new JSONObject().put("status", "0").put("message", "发帖失败");
		}
		Store.insert("schoolcollege_posts", "post_id", new JSONObject().put("schoolcollege_id", board.getString("schoolcollege_id"))
				.put("uid", c.uid()).put("title", c.p("title").trim()).put("content", c.p("content")).put("post_time", seconds()).put("read_count", "0"));
		return new JSONObject().put("status", "1").put("message", "发帖成功");
	}
}
