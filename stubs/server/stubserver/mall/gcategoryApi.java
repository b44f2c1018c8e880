/*
 * Part of the stand-in server (see stubserver.Server): the goods categories.
 */
package stubserver.mall;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class gcategoryApi {

	/** The category tree, each level keyed by cate_id; a category without children has no "children". */
	public static Object index(Call c) throws Exception {
		return children("0");
	}

	private static JSONObject children(String parent) throws Exception {
		JSONObject list = new JSONObject();
		for (JSONObject cate : Store.where("mall_categories", "parent_id", parent)) {
			JSONObject row = new JSONObject().put("cate_id", cate.getString("cate_id")).put("store_id", "0")
					.put("cate_name", cate.getString("cate_name")).put("parent_id", parent)
					.put("sort_order", cate.getString("sort_order")).put("if_show", "1");
			JSONObject children = children(cate.getString("cate_id"));
			if (children.length() > 0) {
				row.put("children", children);
			}
			list.put(cate.getString("cate_id"), row);
		}
		return list;
	}

	/** The category and all below it. */
	static List<String> below(String cateId) throws Exception {
		List<String> ids = new ArrayList<>();
		ids.add(cateId);
		for (int i = 0; i < ids.size(); i++) {
			for (JSONObject cate : Store.where("mall_categories", "parent_id", ids.get(i))) {
				ids.add(cate.getString("cate_id"));
			}
		}
		return ids;
	}
}
