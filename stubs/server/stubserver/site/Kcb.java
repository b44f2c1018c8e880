/*
 * Part of the stand-in server (see stubserver.Server): the timetable, one row per course.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Kcb {

	/** All my courses. */
	public static Object getKcAll(Call c) throws Exception {
		return new JSONArray(Store.where("kcb", "uid", c.uid()));
	}

	/** Adds a course; kc_location is "day,order,span". */
	public static Object doAdd_m(Call c) throws Exception {
		String[] at = c.p("kc_location").split(",");
		JSONObject kc = Store.insert("kcb", "kc_id", new JSONObject().put("uid", c.uid()).put("kc_week", c.p("kc_week"))
				.put("kc_day", at[0]).put("kc_order", at[1]).put("kc_span", at[2])
				.put("kc_name", c.p("kc_name")).put("kc_teacher", c.p("kc_teacher")).put("kc_place", c.p("kc_place")));
		return reply("1", "添加成功").put("kc_id", kc.getString("kc_id"));
	}

	public static Object doDelete(Call c) throws Exception {
		JSONObject kc = mine(c);
		if (kc == null) {
			return reply("0", "课程不存在");
		}
		Store.delete("kcb", kc);
		return reply("1", "删除成功");
	}

	/** Changes week, name, teacher and place; the cell stays. */
	public static Object doEdit(Call c) throws Exception {
		JSONObject kc = mine(c);
		if (kc == null) {
			return reply("0", "课程不存在");
		}
		kc.put("kc_week", c.p("kc_week")).put("kc_name", c.p("kc_name")).put("kc_teacher", c.p("kc_teacher")).put("kc_place", c.p("kc_place"));
		return reply("1", "修改成功");
	}

	private static JSONObject mine(Call c) throws Exception {
		for (JSONObject kc : Store.where("kcb", "kc_id", c.p("kc_id"))) {
			if (kc.getString("uid").equals(c.uid())) {
				return kc;
			}
		}
		return null;
	}

	private static JSONObject reply(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
