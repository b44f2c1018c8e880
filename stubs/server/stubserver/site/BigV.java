/*
 * Part of the stand-in server (see stubserver.Server): the verified users.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class BigV {

	/** The certified users (attest "1"), with their counts and whether the caller follows them. */
	public static Object bigv_list(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject u : Store.where("users", "attest", "1")) {
			JSONObject card = User.card(u.getString("uid"), c.uid());
			list.put(card.put("user_data", card.get("count_info")));
		}
		return new JSONObject().put("data", list);
	}
}
