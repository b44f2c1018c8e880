/*
 * Part of the stand-in server (see stubserver.Server): the calls made before log-in.
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Public {

	public static Object getAndroidVersion(Call c) throws Exception {
		JSONObject v = Store.rows("version").get(0);
		return new JSONObject().put("version", v.getString("version")).put("name", v.getString("name"));
	}
}
