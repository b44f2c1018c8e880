/*
 * Part of the stand-in server (see stubserver.Server): the mobile micro-blog calls.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class WeiboStatusesIos {

	/** The caller deletes an own post, id. */
	public static Object destroy(Call c) throws Exception {
		JSONObject feed = Store.find("feeds", "feed_id", c.p("id"));
		if (feed == null || !feed.getString("uid").equals(c.uid())) {
			return new JSONObject().put("status", "0").put("message", "删除失败");
		}
		Store.delete("feeds", feed);
		return new JSONObject().put("status", "1").put("message", "删除成功");
	}

	/** The posts of topic topic_id, newest first, count a page. */
	public static Object ftopic_timeline(Call c) throws Exception {
		JSONObject topic = Store.find("topics", "topic_id", c.p("topic_id"));
		if (topic == null) {
			return new JSONArray();
		}
		List<JSONObject> rows = Topic.posts(topic);
		Collections.reverse(rows);
		return WeiboStatuses.items(WeiboStatuses.page(rows, c), c.uid());
	}
}
