/*
 * Part of the stand-in server (see stubserver.Server): an event's detail and the people signed up
 * for it (the events themselves are ActivityIos's).
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Activity {

	private static final String[] TYPES = { "郊游", "聚餐", "交友", "教育", "二手交易", "其他" };
	private static final String[] FUNDS = { "免费", "付费" };

	/** Event aid, with its publisher, its kind and fund type by name, and its places. */
	public static Object detail(Call c) throws Exception {
		JSONObject a = Store.find("activities", "aid", c.p("aid"));
		if (a == null) {
			return "";
		}
		return new JSONObject().put("aname", a.getString("aname")).put("thumb_img", a.getString("thumb_img")).put("address", a.getString("address"))
				.put("is_verify", "1".equals(a.getString("is_verify")) ? 1 : 0).put("stime", a.getString("stime")).put("etime", a.getString("etime"))
				.put("apply_etime", a.getString("apply_etime")).put("fund_type", name(FUNDS, a.getString("fund_type")))
				.put("type", name(TYPES, a.getString("type"))).put("uname", Store.user(a.getString("uid")).optString("uname"))
				.put("joined_number", Store.where("activity_joins", "aid", a.getString("aid")).size()).put("number", ActivityIos.number(a))
				.put("contact", a.getString("contact")).put("introduction", a.getString("introduction"))
				.put("me_joined", ActivityIos.joined(a, c.uid()));
	}

	/** size of the people signed up for event aid, from start, in the order they signed up. */
	public static Object memberList(Call c) throws Exception {
		List<JSONObject> joins = Store.where("activity_joins", "aid", c.p("aid"));
		JSONArray out = new JSONArray();
		for (int i = c.i("start"); i < joins.size() && i < c.i("start") + c.i("size"); i++) {
			JSONObject j = joins.get(i);
			out.put(new JSONObject().put("uid", Integer.parseInt(j.getString("uid"))).put("uname", Store.user(j.getString("uid")).optString("uname"))
					.put("phone", j.getString("phone")));
		}
		return out;
	}

	private static Object name(String[] names, String code) {
		try {
			return names[Integer.parseInt(code)];
		} catch (Exception e) {
			return JSONObject.NULL;
		}
	}
}

