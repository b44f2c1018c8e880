/*
 * Part of the stand-in server (see stubserver.Server): users.
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class User {

	/** A user's profile, as user_id (or else the caller) names. */
	public static Object show(Call c) throws Exception {
		JSONObject u = Store.user(c.p("user_id") != null ? c.p("user_id") : c.uid());
		if (u == null) {
			return "";
		}
		JSONObject view = new JSONObject(u.toString());
		view.remove("password");
		return view;
	}
}
