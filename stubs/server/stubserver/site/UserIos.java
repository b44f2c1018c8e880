/*
 * Part of the stand-in server (see stubserver.Server): the mobile user calls.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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

	/** Check-in: the caller's position, kept on the user row for neighbors. */
	public static Object checkin(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null) {
			return new JSONObject().put("status", "0").put("message", "请先登录");
		}
		u.put("last_latitude", String.valueOf(Double.parseDouble(c.p("latitude"))))
				.put("last_longitude", String.valueOf(Double.parseDouble(c.p("longitude")))).put("checkin_time", Store.now());
		return new JSONObject().put("status", "1").put("message", "签到成功");
	}

	/** The other users who have checked in, nearest to the position first, ten a page; distance in metres. */
	public static Object neighbors(Call c) throws Exception {
		double lat = Double.parseDouble(c.p("latitude")), lon = Double.parseDouble(c.p("longitude"));
		List<JSONObject> near = new ArrayList<>();
		for (JSONObject u : Store.rows("users")) {
			if (u.has("last_latitude") && !u.getString("uid").equals(c.uid())) {
				JSONObject card = User.card(u.getString("uid"), c.uid());
				double d = distance(lat, lon, u.getDouble("last_latitude"), u.getDouble("last_longitude"));
				near.add(card.put("distance", Math.round(d * 10) / 10.0).put("user_data", card.get("count_info")));
			}
		}
		near.sort(Comparator.comparingDouble(u -> u.optDouble("distance")));
		JSONArray page = new JSONArray();
		for (int k = (Math.max(c.i("page"), 1) - 1) * 10; k < near.size() && page.length() < 10; k++) {
			page.put(near.get(k));
		}
		return new JSONObject().put("data", page);
	}

	/** Metres between two positions on the earth (haversine). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** Whether a phone number (digits only) belongs to a user: isEnrolled "1" with the uid, else "0". */
	public static Object getuserBymobile(Call c) throws Exception {
		String mobile = c.p("mobile") == null ? "" : c.p("mobile").replaceAll("\\D", "");
		JSONObject u = mobile.isEmpty() ? null : Store.find("users", "mobile", mobile);
		return new JSONObject().put("isEnrolled", u == null ? "0" : "1").put("uid", u == null ? "" : u.getString("uid"));
	}

	private static JSONObject saved(String status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}
}
