/*
 * Part of the stand-in server (see stubserver.Server): one goods item with its pictures, specs and
 * store; helpers the other mall modules share for goods.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class goodsApi {

	static JSONObject goods(String id) throws Exception {
		return Store.find("mall_goods", "goods_id", id == null ? "" : id.trim());
	}

	/** Goods sold in the shop's own lists; flash-sale goods are sold only through the flash sale. */
	static List<JSONObject> regular() throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : Store.rows("mall_goods")) {
			if (!g.has("rush_type")) {
				list.add(g);
			}
		}
		return list;
	}

	/** The goods a spec belongs to, or null. */
	static JSONObject goodsOfSpec(String specId) throws Exception {
		for (JSONObject g : Store.rows("mall_goods")) {
			if (spec(g, specId) != null) {
				return g;
			}
		}
		return null;
	}

	static JSONObject spec(JSONObject goods, String specId) throws Exception {
		JSONArray specs = goods.getJSONArray("specs");
		for (int i = 0; i < specs.length(); i++) {
			if (specs.getJSONObject(i).getString("spec_id").equals(specId == null ? "" : specId.trim())) {
				return specs.getJSONObject(i);
			}
		}
		return null;
	}

	/** "尺码:M 颜色:白色" for a spec of goods with spec names. */
	static String specification(JSONObject goods, JSONObject spec) throws Exception {
		String text = "";
		if (!goods.optString("spec_name_1").isEmpty()) {
			text = goods.getString("spec_name_1") + ":" + spec.optString("spec_1");
		}
		if (!goods.optString("spec_name_2").isEmpty()) {
			text += (text.isEmpty() ? "" : " ") + goods.getString("spec_name_2") + ":" + spec.optString("spec_2");
		}
		return text;
	}

	/** The fields the goods grids and lists show. */
	static JSONObject brief(JSONObject g) throws Exception {
		return new JSONObject().put("goods_id", g.getString("goods_id")).put("goods_name", g.getString("goods_name"))
				.put("default_image", g.getString("default_image")).put("price", g.getString("price"))
				.put("sales", g.getString("sales")).put("backprice", g.getString("backprice"));
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	public static Object goodsInfo2(Call c) throws Exception {
		JSONObject g = goods(c.p("goods_id"));
		if (g == null) {
			return new JSONObject();
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < g.getJSONArray("images").length(); i++) {
			images.put(new JSONObject().put("image_url", g.getJSONArray("images").getString(i)));
		}
		JSONObject goods = new JSONObject().put("goods_id", g.getString("goods_id")).put("store_id", g.getString("store_id"))
				.put("goods_name", g.getString("goods_name")).put("comments", g.getString("comments"))
				.put("description", g.getString("description")).put("price", g.getString("price"))
				.put("default_image", g.getString("default_image")).put("spec_name_1", g.getString("spec_name_1"))
				.put("spec_name_2", g.getString("spec_name_2")).put("_images", images).put("_specs", g.getJSONArray("specs"))
				.put("r_url", g.getJSONArray("r_url")).put("sales", g.getString("sales"));
		for (String key : new String[] { "ycoin", "cdown", "o_time" }) {
			if (g.has(key)) {
				goods.put(key, g.getString(key));
			}
		}
		JSONObject store = storeApi.store(g.getString("store_id"));
		JSONObject storeData = new JSONObject().put("store_id", store.getString("store_id")).put("store_name", store.getString("store_name"))
				.put("region_name", store.getString("region_name")).put("address", store.getString("address"))
				.put("sgrade", store.getString("sgrade"));
		return new JSONObject().put("goods_info", new JSONObject().put("goods", goods).put("store_data", storeData));
	}
}
