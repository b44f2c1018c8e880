/*
 * Part of the stand-in server (see stubserver.Server): the shopping cart, one row per user and spec.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.Store;

public class cartApi {

	/** The user's cart rows, of one store or (store null) of all. */
	static List<JSONObject> rows(String uid, String store) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : Store.where("mall_carts", "user_id", uid)) {
			if (store == null || r.getString("store_id").equals(store)) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** A cart row as the cart and the order screens read it, with the spec's stock. */
	static JSONObject item(JSONObject row) throws Exception {
		JSONObject g = goodsApi.goods(row.getString("goods_id"));
		return new JSONObject(row.toString()).put("stock", goodsApi.spec(g, row.getString("spec_id")).getInt("stock"))
				.put("store_name", storeApi.store(row.getString("store_id")).getString("store_name"))
				.put("subtotal", goodsApi.money(row.getDouble("price") * row.getInt("quantity")));
	}

	static double amount(List<JSONObject> rows) throws Exception {
		double amount = 0;
		for (JSONObject r : rows) {
			amount += r.getDouble("price") * r.getInt("quantity");
		}
		return amount;
	}

	static int quantity(List<JSONObject> rows) throws Exception {
		int quantity = 0;
		for (JSONObject r : rows) {
			quantity += r.getInt("quantity");
		}
		return quantity;
	}

	private static JSONObject failed(String message) throws Exception {
		return new JSONObject().put("error", "1").put("message", message);
	}

	public static Object add(Call c) throws Exception {
		String uid = c.uid();
		if (uid == null) {
			return failed("请先登录");
		}
		JSONObject g = goodsApi.goodsOfSpec(c.p("spec_id"));
		if (g == null) {
			return failed("该商品不存在");
		}
		JSONObject spec = goodsApi.spec(g, c.p("spec_id"));
		JSONObject row = null;
		for (JSONObject r : rows(uid, null)) {
			if (r.getString("spec_id").equals(spec.getString("spec_id"))) {
				row = r;
			}
		}
		int quantity = (row == null ? 0 : row.getInt("quantity")) + c.i("quantity");
		if (c.i("quantity") < 1 || quantity > spec.getInt("stock")) {
			return failed("库存不足");
		}
		if (row == null) {
			row = Store.insert("mall_carts", "rec_id", new JSONObject().put("user_id", uid).put("session_id", "")
					.put("store_id", g.getString("store_id")).put("goods_id", g.getString("goods_id"))
					.put("goods_name", g.getString("goods_name")).put("spec_id", spec.getString("spec_id"))
					.put("specification", goodsApi.specification(g, spec)).put("price", spec.getString("price"))
					.put("goods_image", g.getString("default_image")));
		}
		row.put("quantity", quantity);
		List<JSONObject> rows = rows(uid, null);
		return new JSONObject().put("error", "0").put("message", "添加成功").put("cart", new JSONObject()
				.put("quantity", quantity(rows)).put("amount", goodsApi.money(amount(rows))).put("kinds", rows.size()));
	}

	/** The cart by store; without rows there is no "carts". */
	public static Object index(Call c) throws Exception {
		String uid = c.uid();
		if (uid == null) {
			return "";
		}
		Map<String, List<JSONObject>> byStore = new LinkedHashMap<>();
		for (JSONObject r : rows(uid, null)) {
			byStore.computeIfAbsent(r.getString("store_id"), k -> new ArrayList<>()).add(r);
		}
		JSONObject reply = new JSONObject().put("user_id", uid).put("amount", goodsApi.money(amount(rows(uid, null))));
		if (byStore.isEmpty()) {
			return reply;
		}
		JSONArray carts = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : byStore.entrySet()) {
			JSONArray goods = new JSONArray();
			for (JSONObject r : e.getValue()) {
				goods.put(item(r));
			}
			carts.put(new JSONObject().put("store_id", e.getKey()).put("store_name", storeApi.store(e.getKey()).getString("store_name"))
					.put("amount", goodsApi.money(amount(e.getValue()))).put("quantity", quantity(e.getValue()))
					.put("kinds", e.getValue().size()).put("goods", goods));
		}
		return reply.put("carts", carts);
	}

	/** Sets the quantity of a spec in the cart. */
	public static Object update(Call c) throws Exception {
		String uid = c.uid();
		if (uid == null) {
			return failed("请先登录");
		}
		for (JSONObject r : rows(uid, null)) {
			if (r.getString("spec_id").equals(c.p("spec_id") == null ? "" : c.p("spec_id").trim())) {
				JSONObject spec = goodsApi.spec(goodsApi.goods(r.getString("goods_id")), r.getString("spec_id"));
				if (c.i("quantity") < 1 || c.i("quantity") > spec.getInt("stock")) {
					return failed("库存不足");
				}
				r.put("quantity", c.i("quantity"));
				return new JSONObject().put("error", "0").put("message", "更新成功");
			}
		}
		return failed("购物车中没有该商品");
	}
}
