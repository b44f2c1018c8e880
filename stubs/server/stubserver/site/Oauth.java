/*
 * Part of the stand-in server (see stubserver.Server): log-in.
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Oauth {

	/** uid and passwd are Base64 of the log-in name (uname, mobile or e-mail) and of the password. */
	public static Object authorize(Call c) throws Exception {
		String name = unbase64(c.p("uid"));
		String password = unbase64(c.p("passwd"));
		for (JSONObject u : Store.rows("users")) {
			if ((name.equals(u.optString("uname")) || name.equals(u.optString("mobile")) || name.equals(u.optString("email")))
					&& password.equals(u.optString("password")) && !u.optString("password").isEmpty()) {
				JSONObject t = Store.token(u.getString("uid"));
				return new JSONObject().put("uid", u.getString("uid")).put("oauth_token", t.getString("oauth_token"))
						.put("oauth_token_secret", t.getString("oauth_token_secret"));
			}
		}
		return new JSONObject().put("code", "00001").put("message", "用户名或密码错误");
	}

	/** Form decoding turned the Base64 '+' into a space: turn it back. */
	static String unbase64(String s) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(s.replace(' ', '+')), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
