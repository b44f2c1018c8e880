/*
 * Part of the stand-in server (see stubserver.Server): finding people by conditions.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class People {

	/**
	 * The users matching every condition sent (an empty one, or sex "0", matches all): sex, the
	 * home province, city and area, school, college, the year of their class, birthday and
	 * constellation; count a page.
	 */
	public static Object conds(Call c) throws Exception {
		int count = c.i("count") > 0 ? c.i("count") : 20, skip = (Math.max(c.i("page"), 1) - 1) * count;
		JSONArray found = new JSONArray();
		for (JSONObject u : Store.rows("users")) {
			if (matches(u, c) && skip-- <= 0 && found.length() < count) {
				JSONObject card = User.card(u.getString("uid"), c.uid());
				found.put(card.put("usercount", card.get("count_info")));
			}
		}
		return new JSONObject().put("data", found);
	}

	private static boolean matches(JSONObject u, Call c) throws Exception {
		JSONObject profile = u.has("profile") ? u.getJSONObject("profile") : new JSONObject();
		JSONObject cls = Store.find("classes", "class_id", u.optString("class_id"));
		String sex = "1".equals(c.p("sex")) ? "男" : "2".equals(c.p("sex")) ? "女" : "";
		return is(sex, u.optString("sex")) && is(c.p("province"), u.optString("province")) && is(c.p("city"), u.optString("city"))
				&& is(c.p("area"), u.optString("area")) && is(c.p("school_id"), u.optString("school_id"))
				&& is(c.p("college_id"), u.optString("college_id")) && is(c.p("year"), cls == null ? "" : cls.optString("year"))
				&& is(c.p("birthday"), profile.optString("birthday")) && is(c.p("constellatory"), profile.optString("constellatory"));
	}

	private static boolean is(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || wanted.equals(value);
	}
}
