/*
 * Part of the stand-in server (see stubserver.Server): the mall's banners.
 */
package stubserver.mall;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class adApi {

	/** The shown banners, at most five (the pager has five pages). */
	public static Object def_ad(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject ad : Store.where("mall_ads", "status", "1")) {
			if (list.length() < 5) {
				list.put(ad);
			}
		}
		return list;
	}
}
