/*
 * Part of the stand-in server (see stubserver.Server): the mobile user calls.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class UserIos {

	/** The areas under pid (the provinces when no pid is sent), from the seeded regions. */
	public static Object dotSelArea(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.where("regions", "pid", c.p("pid") == null ? "0" : c.p("pid").trim())) {
			list.put(new JSONObject().put("area_id", r.getString("area_id")).put("title", r.getString("title")));
		}
		return list;
	}
}
