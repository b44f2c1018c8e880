/*
 * Part of the stand-in server (see stubserver.Server): goods search by keyword or category.
 */
package stubserver.mall;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Call;

public class searchApi {

	/** Goods whose name holds the keyword, or in the category (or below it); one page of them, keyed by goods id. */
	public static Object index(Call c) throws Exception {
		String keyword = c.p("keyword") == null ? "" : c.p("keyword").trim().toLowerCase();
		List<String> cates = c.p("cate_id") == null || c.p("cate_id").trim().isEmpty() ? null : gcategoryApi.below(c.p("cate_id").trim());
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject g : goodsApi.regular()) {
			if (cates != null ? cates.contains(g.getString("cate_id")) : g.getString("goods_name").toLowerCase().contains(keyword)) {
				found.add(g);
			}
		}
		int count = c.i("count") > 0 ? c.i("count") : 20;
		int from = (Math.max(c.i("page"), 1) - 1) * count;
		JSONObject list = new JSONObject();
		for (int i = from; i < Math.min(found.size(), from + count); i++) {
			JSONObject g = found.get(i);
			JSONObject store = storeApi.store(g.getString("store_id"));
			list.put(g.getString("goods_id"), goodsApi.brief(g).put("store_id", g.getString("store_id")).put("cate_id", g.getString("cate_id"))
					.put("store_name", store.getString("store_name")).put("region_name", store.getString("region_name"))
					.put("shipping_price", g.getString("shipping_price")).put("comments", g.getString("comments")));
		}
		return new JSONObject().put("stats", new JSONObject().put("total_count", String.valueOf(found.size()))).put("goods_list", list);
	}
}
