/*
 * Part of the stand-in server (see stubserver.Server): class groups.
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Squad {

	/** The caller's class: id, title, year, college, school and logo. */
	public static Object getSquad(Call c) throws Exception {
		JSONObject me = c.me();
		JSONObject cls = me == null ? null : Store.find("classes", "class_id", me.optString("class_id"));
		if (cls == null) {
			return "";
		}
		JSONObject college = Store.find("colleges", "college_id", cls.getString("college_id"));
		JSONObject school = Store.find("schools", "school_id", cls.getString("school_id"));
		return new JSONObject().put("id", cls.getString("class_id")).put("class", cls.getString("title")).put("year", cls.getString("year"))
				.put("college", college.getString("title")).put("school", school.getString("title")).put("logo", cls.optString("logo"));
	}
}
