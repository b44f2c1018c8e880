/*
 * Part of the stand-in server (see stubserver.Server): the buyer's mall profile, avatar, shipping
 * addresses and orders.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.Store;
import stubserver.Upload;

public class memberApi {

	/** Order states: status, what the Me tab calls it, and the name the order list asks for it by. */
	private static final String[][] STATES = { { "11", "待付款", "fukuan" }, { "20", "待发货", "fahuo" },
			{ "30", "待收货", "shouhuo" }, { "40", "待评价", "comment" }, { "50", "退款中", "tuikuan" } };

	private static String explain(String status) {
		for (String[] s : STATES) {
			if (s[0].equals(status)) {
				return s[1];
			}
		}
		return "";
	}

	public static Object profile(Call c) throws Exception {
		JSONObject me = c.me();
		if (me == null) {
			return "";
		}
		return new JSONObject().put("user_id", me.getString("uid")).put("user_name", me.optString("uname"))
				.put("email", me.optString("email")).put("phone_mob", me.optString("mobile")).put("portrait", me.optString("portrait"))
				.put("zuiyoung_mid", me.getString("uid")).put("real_name", me.optString("name"))
				.put("integralcount", me.optString("integralcount", "0")).put("br_account", me.optString("br_account", "0.00"));
	}

	/** Keeps the picture and answers its path on the server. */
	public static Object upload_portrait(Call c) throws Exception {
		if (c.me() == null || c.files.isEmpty()) {
			return new JSONObject().put("error", "1").put("message", "上传失败");
		}
		Upload file = c.files.values().iterator().next();
		String url = Store.save(file);
		return new JSONObject().put("error", "0").put("message", "上传成功").put("portrait_url", url.substring(Store.SITE.length() + 1));
	}

	/** error is a number here, as the client reads it. */
	public static Object edit_profile(Call c) throws Exception {
		JSONObject me = c.me();
		if (me == null) {
			return new JSONObject().put("error", 1).put("message", "请先登录");
		}
		if (c.p("portrait_url") != null) {
			me.put("portrait", c.p("portrait_url"));
		}
		return new JSONObject().put("error", 0).put("message", "修改成功");
	}

	/** The user's addresses, keyed by addr_id. */
	public static Object address_list(Call c) throws Exception {
		JSONObject list = new JSONObject();
		for (JSONObject a : Store.where("mall_addresses", "user_id", c.uid() == null ? "" : c.uid())) {
			list.put(a.getString("addr_id"), a);
		}
		return list;
	}

	/** Success is a reply without "message". */
	public static Object add_address(Call c) throws Exception {
		String uid = c.uid();
		if (uid == null) {
			return new JSONObject().put("message", "请先登录");
		}
		for (String key : new String[] { "region_id", "region_name", "address", "consignee", "phone_tel" }) {
			if (c.p(key) == null || c.p(key).trim().isEmpty()) {
				return new JSONObject().put("message", "收货地址不完整");
			}
		}
		JSONObject row = new JSONObject().put("user_id", uid);
		for (String key : new String[] { "consignee", "region_id", "region_name", "address", "zipcode", "phone_tel" }) {
			row.put(key, c.p(key) == null ? "" : c.p(key).trim());
		}
		row.put("phone_mob", "");
		Store.insert("mall_addresses", "addr_id", row);
		return new JSONObject().put("addr_id", row.getString("addr_id"));
	}

	private static List<JSONObject> orders(String uid) throws Exception {
		return Store.where("mall_orders", "buyer_id", uid == null ? "" : uid);
	}

	/** How many of the user's orders are in each state. */
	public static Object order_count(Call c) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject o : orders(c.uid())) {
			counts.merge(o.getString("status"), 1, Integer::sum);
		}
		JSONArray list = new JSONArray();
		for (String[] s : STATES) {
			list.put(new JSONObject().put("status", s[0]).put("explain", s[1]).put("num", String.valueOf(counts.getOrDefault(s[0], 0))));
		}
		return list;
	}

	/** The user's orders, newest first; type (fukuan, fahuo, ...) keeps those in one state. */
	public static Object buyer_order(Call c) throws Exception {
		String status = null;
		for (String[] s : STATES) {
			if (s[2].equals(c.p("type"))) {
				status = s[0];
			}
		}
		JSONArray list = new JSONArray();
		List<JSONObject> orders = orders(c.uid());
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject o = orders.get(i);
			if (c.p("type") == null || o.getString("status").equals(status)) {
				list.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_sn", o.getString("order_sn"))
						.put("store_name", o.getString("store_name")).put("status", o.getString("status"))
						.put("explain", explain(o.getString("status"))).put("quantity", o.getInt("quantity"))
						.put("order_amount", o.getString("order_amount")).put("add_time", o.getString("add_time"))
						.put("goods", o.getJSONArray("goods")));
			}
		}
		return list;
	}
}
