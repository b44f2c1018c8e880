/*
 * Part of the stand-in server (see stubserver.Server): users.
 */
package stubserver.site;

import org.json.JSONArray;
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

	/** The users whom user_id (or else the caller) follows: rows of follows (uid follows fid). */
	public static Object user_following(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : Store.where("follows", "uid", c.p("user_id") != null ? c.p("user_id") : c.uid())) {
			out.put(card(f.getString("fid"), c.uid()));
		}
		return out;
	}

	/** The followers of user_id (or else of the caller). */
	public static Object user_followers(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : Store.where("follows", "fid", c.p("user_id") != null ? c.p("user_id") : c.uid())) {
			out.put(card(f.getString("uid"), c.uid()));
		}
		return out;
	}

	/** A user as the user lists show one: sex "1"/"2", counts, and whether the viewer follows them. */
	static JSONObject card(String uid, String viewer) throws Exception {
		JSONObject view = new JSONObject(Store.user(uid).toString());
		view.remove("password");
		view.put("sex", "女".equals(view.optString("sex")) ? "2" : "1");
		view.put("count_info", new JSONObject().put("follower_count", String.valueOf(Store.where("follows", "fid", uid).size()))
				.put("following_count", String.valueOf(Store.where("follows", "uid", uid).size()))
				.put("feed_count", String.valueOf(Store.where("feeds", "uid", uid).size())));
		boolean following = false;
		for (JSONObject f : Store.where("follows", "uid", viewer)) {
			following |= f.getString("fid").equals(uid);
		}
		return view.put("follow_state", new JSONObject().put("following", following ? "1" : "0"));
	}
}
