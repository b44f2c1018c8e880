/*
 * Part of the stand-in server (see stubserver.Server): the news (hots, reference data; visit counts
 * the openings of an item) and the users' comments on them (hot_comments).
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class HotListIos {

	/** The newest count news items: [{hotID, title, ctime, poster, thumb_pic, is_fabu}]. */
	public static Object hotList(Call c) throws Exception {
		List<JSONObject> rows = Store.rows("hots");
		rows.sort((a, b) -> b.optString("ctime").compareTo(a.optString("ctime")));
		JSONArray out = new JSONArray();
		int count = c.i("count") > 0 ? c.i("count") : 20;
		for (JSONObject hot : rows.subList(0, Math.min(count, rows.size()))) {
			out.put(new JSONObject().put("hotID", hot.getString("hotID")).put("title", hot.getString("title"))
					.put("ctime", hot.getString("ctime")).put("poster", hot.getString("poster"))
					.put("thumb_pic", hot.getString("thumb_pic")).put("is_fabu", hot.getString("is_fabu")));
		}
		return out;
	}

	/** News item hotID, counted as visited once more: {title, poster, ftime, visit, thumb_pic, content}. */
	public static Object hotDetail(Call c) throws Exception {
		JSONObject hot = Store.find("hots", "hotID", c.p("hotID"));
		if (hot == null) {
			return "";
		}
		hot.put("visit", String.valueOf(hot.optInt("visit") + 1));
		return new JSONObject().put("title", hot.getString("title")).put("poster", hot.getString("poster"))
				.put("ftime", hot.getString("ctime")).put("visit", hot.getInt("visit"))
				.put("thumb_pic", hot.getString("thumb_pic")).put("content", hot.getString("content"));
	}

	/** The caller comments on news item hotID: {status, message}. */
	public static Object hotComment(Call c) throws Exception {
		JSONObject hot = Store.find("hots", "hotID", c.p("hotID"));
		if (c.me() == null || hot == null || c.p("content") == null || c.p("content").trim().isEmpty()) {
			return new JSONObject().put("status", "0").put("message", "评论失败");
		}
		Store.insert("hot_comments", "comment_id", new JSONObject().put("hotID", hot.getString("hotID")).put("uid", c.uid())
				.put("content", c.p("content")).put("ctime", Store.now()));
		return new JSONObject().put("status", "1").put("message", "评论成功");
	}

	/** The comments on news item hotID, newest first: [{comment_id, ctime, content, user_info:{uname, avatar_middle}}]. */
	public static Object hotCommentList(Call c) throws Exception {
		List<JSONObject> rows = Store.where("hot_comments", "hotID", c.p("hotID"));
		Collections.reverse(rows);
		JSONArray out = new JSONArray();
		for (JSONObject comment : rows) {
			JSONObject u = Store.user(comment.getString("uid"));
			out.put(new JSONObject(comment.toString())
					.put("user_info", new JSONObject().put("uname", u.optString("uname")).put("avatar_middle", u.optString("avatar_middle"))));
		}
		return out;
	}
}
