/*
 * Part of the stand-in server (see stubserver.Server): the mall home's goods and stores, and one
 * store's page.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class storeApi {

	static JSONObject store(String id) throws Exception {
		return Store.find("mall_stores", "store_id", id == null ? "" : id.trim());
	}

	/** The store's goods, by the given order. */
	private static List<JSONObject> goodsOf(String storeId, Comparator<JSONObject> order) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : goodsApi.regular()) {
			if (storeId == null || g.getString("store_id").equals(storeId)) {
				list.add(g);
			}
		}
		list.sort(order);
		return list;
	}

	private static final Comparator<JSONObject> BY_SALES = Comparator.comparingInt(g -> -g.optInt("sales"));
	private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong(g -> -g.optLong("add_time"));

	/** The four best sellers, keyed by goods id. */
	public static Object hotSaleGoods(Call c) throws Exception {
		JSONObject list = new JSONObject();
		for (JSONObject g : goodsOf(null, BY_SALES)) {
			if (list.length() < 4) {
				list.put(g.getString("goods_id"), goodsApi.brief(g));
			}
		}
		return list;
	}

	public static Object recommendGoods(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : goodsOf(null, BY_SALES)) {
			if ("1".equals(g.optString("recommended"))) {
				list.put(goodsApi.brief(g));
			}
		}
		return list;
	}

	/** The recommended stores, keyed by store id. */
	public static Object recommendStore(Call c) throws Exception {
		JSONObject list = new JSONObject();
		for (JSONObject s : Store.where("mall_stores", "recommended", "1")) {
			list.put(s.getString("store_id"), new JSONObject().put("store_id", s.getString("store_id"))
					.put("store_name", s.getString("store_name")).put("store_logo", s.getString("store_logo"))
					.put("praise_rate", s.getString("praise_rate")).put("user_name", s.getString("user_name"))
					.put("goods_count", String.valueOf(goodsOf(s.getString("store_id"), BY_SALES).size())));
		}
		return list;
	}

	/** A store's page: its owner, counts and recommended goods. */
	public static Object index(Call c) throws Exception {
		JSONObject s = store(c.p("store_id"));
		if (s == null) {
			return "";
		}
		List<JSONObject> goods = goodsOf(s.getString("store_id"), BY_SALES);
		JSONObject recommend = new JSONObject();
		for (JSONObject g : goods) {
			if ("1".equals(g.optString("recommended"))) {
				recommend.put(g.getString("goods_id"), goodsApi.brief(g));
			}
		}
		return new JSONObject().put("store_id", s.getString("store_id")).put("store_name", s.getString("store_name"))
				.put("owner_name", s.getString("owner_name")).put("store_logo", s.getString("store_logo"))
				.put("user_name", s.getString("user_name")).put("email", s.getString("email"))
				.put("goods_count", String.valueOf(goods.size())).put("user_integral", s.getString("user_integral"))
				.put("user_backpric_now", s.getString("user_backpric_now")).put("recommend_goods", recommend);
	}

	public static Object hotSaleGoodsByStore(Call c) throws Exception {
		return list(goodsOf(c.p("store_id") == null ? "" : c.p("store_id").trim(), BY_SALES));
	}

	public static Object NewGoodsByStore(Call c) throws Exception {
		return list(goodsOf(c.p("store_id") == null ? "" : c.p("store_id").trim(), NEWEST));
	}

	private static JSONArray list(List<JSONObject> goods) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : goods) {
			list.put(goodsApi.brief(g));
		}
		return list;
	}
}
