/*
 * Part of the stand-in server (see stubserver.Server): the flash sale's price tiers.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class rushApi {

	/** The flash-sale goods of one tier (type: 0, 1, 5, 10, 20, 50 or 100 yuan). */
	public static Object index(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : Store.where("mall_goods", "rush_type", c.p("type") == null ? "" : c.p("type").trim())) {
			JSONObject spec = g.getJSONArray("specs").getJSONObject(0);
			list.put(goodsApi.brief(g).put("base_price", g.getString("base_price")).put("before_price", g.getString("before_price"))
					.put("ycoin", g.getString("ycoin")).put("stock", spec.getString("stock")));
		}
		return list;
	}
}
