/*
 * Part of the stand-in server (see stubserver.Server): the mobile micro-blog calls.
 */
package stubserver.site;

import org.json.JSONObject;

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
}
