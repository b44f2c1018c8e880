/*
 * Part of the stand-in server (see stubserver.Server): checking out the cart, one order per store.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class orderApi {

	/** A comma-separated list as the order screen sends it ("3, 7"), each part trimmed. */
	private static List<String> parts(String list) {
		List<String> parts = new ArrayList<>();
		for (String part : (list == null ? "" : list).split(",", -1)) {
			parts.add(part.trim());
		}
		return parts;
	}

	/** For each store: the user's addresses, the store's shipping methods and its cart goods. */
	public static Object show_order(Call c) throws Exception {
		String uid = c.uid();
		JSONArray list = new JSONArray();
		if (uid == null) {
			return list;
		}
		JSONArray addresses = new JSONArray(Store.where("mall_addresses", "user_id", uid));
		for (String storeId : parts(c.p("store_id"))) {
			List<JSONObject> rows = cartApi.rows(uid, storeId);
			if (rows.isEmpty()) {
				continue;
			}
			JSONArray items = new JSONArray();
			double back = 0;
			for (JSONObject r : rows) {
				items.put(cartApi.item(r));
				back += goodsApi.goods(r.getString("goods_id")).getDouble("backprice") * r.getInt("quantity");
			}
			JSONObject goodsInfo = new JSONObject().put("items", items).put("quantity", cartApi.quantity(rows))
					.put("amount", goodsApi.money(cartApi.amount(rows))).put("store_id", storeId)
					.put("store_name", storeApi.store(storeId).getString("store_name")).put("type", "material").put("otype", "normal")
					.put("allow_coupon", "0").put("allbackprice", goodsApi.money(back)).put("backprice", new JSONArray().put(goodsApi.money(back)));
			JSONObject form = new JSONObject().put("my_address", addresses)
					.put("shipping_methods", new JSONArray(Store.where("mall_shipping", "store_id", storeId)));
			list.put(new JSONObject().put("user_id", uid).put("form", form).put("goods_info", goodsInfo));
		}
		return list;
	}

	private static JSONObject failed(String message) throws Exception {
		return new JSONObject().put("error", "1").put("message", message);
	}

	/**
	 * Places one order per store from the user's cart goods of that store (stock taken, cart rows
	 * removed). The order waits for payment; no payment is made here.
	 */
	public static Object index(Call c) throws Exception {
		String uid = c.uid();
		if (uid == null) {
			return failed("请先登录");
		}
		JSONObject address = Store.find("mall_addresses", "addr_id", c.p("addr_id") == null ? "" : c.p("addr_id").trim());
		if (address == null || !address.getString("user_id").equals(uid)) {
			return failed("请选择收货地址");
		}
		List<String> stores = parts(c.p("store_id"));
		List<String> shippings = parts(c.p("shipping_id"));
		String[] postscripts = (c.p("postscript") == null ? "" : c.p("postscript")).split(", ", -1);
		List<JSONObject> methods = new ArrayList<>();
		for (int i = 0; i < stores.size(); i++) {
			JSONObject method = Store.find("mall_shipping", "shipping_id", i < shippings.size() ? shippings.get(i) : "");
			if (method == null || !method.getString("store_id").equals(stores.get(i))) {
				return failed("请选择运送方式");
			}
			if (cartApi.rows(uid, stores.get(i)).isEmpty()) {
				return failed("购物车中没有该店铺的商品");
			}
			methods.add(method);
		}
		String ids = "";
		for (int i = 0; i < stores.size(); i++) {
			List<JSONObject> rows = cartApi.rows(uid, stores.get(i));
			JSONArray goods = new JSONArray();
			for (JSONObject r : rows) {
				JSONObject spec = goodsApi.spec(goodsApi.goods(r.getString("goods_id")), r.getString("spec_id"));
				spec.put("stock", String.valueOf(Math.max(0, spec.getInt("stock") - r.getInt("quantity"))));
				goods.put(new JSONObject().put("goods_id", r.getString("goods_id")).put("spec_id", r.getString("spec_id"))
						.put("goods_name", r.getString("goods_name")).put("specification", r.getString("specification"))
						.put("price", r.getString("price")).put("quantity", r.getInt("quantity")));
				Store.delete("mall_carts", r);
			}
			double fee = methods.get(i).getDouble("first_price") * cartApi.quantity(rows);
			double amount = cartApi.amount(rows);
			JSONObject order = Store.insert("mall_orders", "order_id", new JSONObject().put("buyer_id", uid)
					.put("store_id", stores.get(i)).put("store_name", storeApi.store(stores.get(i)).getString("store_name"))
					.put("status", "11").put("shipping_id", methods.get(i).getString("shipping_id"))
					.put("shipping_name", methods.get(i).getString("shipping_name")).put("shipping_fee", goodsApi.money(fee))
					.put("addr_id", address.getString("addr_id")).put("consignee", address.getString("consignee"))
					.put("region_name", address.getString("region_name")).put("address", address.getString("address"))
					.put("phone_tel", address.getString("phone_tel")).put("postscript", i < postscripts.length ? postscripts[i] : "")
					.put("goods", goods).put("quantity", cartApi.quantity(rows)).put("goods_amount", goodsApi.money(amount))
					.put("order_amount", goodsApi.money(amount + fee)).put("add_time", Store.now()));
			order.put("order_sn", String.format("%s%06d", Store.now().replaceAll("\\D", "").substring(0, 8), order.getInt("order_id")));
			ids += (ids.isEmpty() ? "" : ",") + order.getString("order_id");
		}
		return new JSONObject().put("order_id", ids);
	}
}
