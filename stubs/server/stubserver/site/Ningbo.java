/*
 * Part of the stand-in server (see stubserver.Server): "My Ningbo", groups of tags (table
 * ningbo_types, each tag in ningbo_tags under its type_id) and the items filed under a tag
 * (ningbo_items, tag_id), all from the seed; reading an item counts a visit.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Ningbo {

	private static final int PAGE = 8;

	/** The groups, each with its tags under "sub". */
	public static Object getNingboType(Call c) throws Exception {
		JSONArray groups = new JSONArray();
		for (JSONObject type : Store.rows("ningbo_types")) {
			JSONArray sub = new JSONArray();
			for (JSONObject tag : Store.where("ningbo_tags", "type_id", type.getString("id"))) {
				sub.put(new JSONObject().put("id", tag.getString("id")).put("title", tag.getString("title")));
			}
			groups.put(new JSONObject().put("id", type.getString("id")).put("ftitle", type.getString("ftitle")).put("sub", sub));
		}
		return groups;
	}

	/** One page of a tag's items; the text "null" past the last one. */
	public static Object nextPage(Call c) throws Exception {
		List<JSONObject> items = Store.where("ningbo_items", "tag_id", c.p("type"));
		int from = (Math.max(1, c.i("page")) - 1) * PAGE;
		if (from >= items.size()) {
			return "null";
		}
		JSONArray page = new JSONArray();
		for (JSONObject item : items.subList(from, Math.min(items.size(), from + PAGE))) {
			page.put(new JSONObject().put("id", item.getString("id")).put("pic", item.getString("pic"))
					.put("title", item.getString("title")).put("visit", item.getString("visit")));
		}
		return page;
	}

	/** An item, counting this visit; the text "null" when there is none. */
	public static Object detail(Call c) throws Exception {
		JSONObject item = Store.find("ningbo_items", "id", c.p("id"));
		if (item == null) {
			return "null";
		}
		item.put("visit", String.valueOf(item.getInt("visit") + 1));
		return new JSONObject().put("title", item.getString("title")).put("ftime", item.getString("ftime"))
				.put("visit", item.getString("visit")).put("text", item.getString("text")).put("pic", item.getString("pic"));
	}
}
