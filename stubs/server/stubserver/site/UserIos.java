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

	/** The profile fields doSaveProfile2 keeps, as Myinfo reads them. */
	private static final String[] PROFILE = { "age", "birthday", "birthplace", "bloodtype", "constellatory", "xschool", "yschool",
			"zschool", "lan", "lan_foreign", "lan_dialect", "marry", "party", "political_status", "xsd_10", "xsd_20", "xsd_30",
			"xsd_40", "xsd_50", "ysd_10", "ysd_20", "ysd_30", "ysd_40", "ysd_50", "zsd_10", "zsd_20", "zsd_30", "zsd_40", "zsd_50" };

	/** The caller's name, sex (1 男, 2 女), intro or location (with its area ids). */
	public static Object doSaveProfile(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null) {
			return saved("0", "请先登录");
		}
		for (String key : new String[] { "uname", "intro", "location", "province", "city", "area" }) {
			if (c.p(key) != null) {
				u.put(key, c.p(key));
			}
		}
		if (c.p("sex") != null) {
			u.put("sex", "1".equals(c.p("sex")) ? "男" : "女");
		}
		return saved("1", "保存成功");
	}

	/** The caller's other profile fields. */
	public static Object doSaveProfile2(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null) {
			return saved("0", "请先登录");
		}
		if (!u.has("profile")) {
			u.put("profile", new JSONObject());
		}
		for (String key : PROFILE) {
			if (c.p(key) != null) {
				u.getJSONObject("profile").put(key, c.p(key));
			}
		}
		return saved("1", "保存成功");
	}

	public static Object saveSignature(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null) {
			return saved("0", "请先登录");
		}
		u.put("signature", c.p("signature"));
		return saved("1", "保存成功");
	}

	private static JSONObject saved(String status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}
}
