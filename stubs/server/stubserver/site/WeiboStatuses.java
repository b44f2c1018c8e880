/*
 * Part of the stand-in server (see stubserver.Server): micro-blog posts, kept in the table feeds.
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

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
		return Store.insert("feeds", "feed_id", feed).getString("feed_id");
	}
}
