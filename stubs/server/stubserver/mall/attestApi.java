/*
 * Part of the stand-in server (see stubserver.Server): the flash sale's entry check.
 */
package stubserver.mall;

import org.json.JSONObject;

import stubserver.Call;

public class attestApi {

	/** "1" only for a user who has passed the site's certification (Certific/step2). */
	public static Object attest(Call c) throws Exception {
		JSONObject me = c.me();
		return new JSONObject().put("status", me != null && "1".equals(me.optString("attest")) ? "1" : "0");
	}
}
