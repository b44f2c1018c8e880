/*
 * Part of the stand-in server (see stubserver.Server): users.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import stubserver.Call;
import stubserver.Store;
import stubserver.Upload;

public class User {

	/** A user's profile, as user_id (or else the caller) names. */
	public static Object show(Call c) throws Exception {
		JSONObject u = Store.user(c.p("user_id") != null ? c.p("user_id") : c.uid());
		if (u == null) {
			return "";
		}
		JSONObject view = new JSONObject(u.toString());
		view.remove("password");
		view.put("location", u.optString("location")).put("intro", u.optString("intro")).put("signature", u.optString("signature"))
				.put("login", u.optString("email"));
		// profile: each field as {"value": ...}
		JSONObject profile = new JSONObject();
		JSONObject stored = u.has("profile") ? u.getJSONObject("profile") : new JSONObject();
		for (Iterator<String> keys = stored.keys(); keys.hasNext();) {
			String key = keys.next();
			profile.put(key, new JSONObject().put("value", stored.get(key)));
		}
		view.put("profile", profile);
		// counts, and whether the caller follows this user
		JSONObject card = card(u.getString("uid"), c.uid());
		view.put("count_info", card.getJSONObject("count_info").put("favorite_count", String.valueOf(Store.where("favorites", "uid", u.getString("uid")).size())));
		view.put("follow_state", card.getJSONObject("follow_state"));
		view.put("blogCount", String.valueOf(Store.where("blogs", "uid", u.getString("uid")).size()))
				.put("photoCount", String.valueOf(Store.where("photos", "uid", u.getString("uid")).size()));
		return view;
	}

	/** The caller's experience, score and level. */
	public static Object getUserCredit(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null) {
			return "";
		}
		JSONObject credit = new JSONObject().put("experience", new JSONObject().put("value", u.optString("experience", "0")))
				.put("score", new JSONObject().put("value", u.optString("score", "0")));
		return new JSONObject().put("credit", credit).put("level", new JSONObject().put("name", u.optString("level")));
	}

	/** The uploaded picture becomes the caller's avatar in every size. */
	public static Object upload_face(Call c) throws Exception {
		JSONObject u = c.me();
		Upload file = c.files.isEmpty() ? null : c.files.values().iterator().next();
		if (u == null || file == null || file.data.length == 0) {
			return new JSONObject().put("status", "0");
		}
		String url = Store.save(file);
		for (String size : new String[] { "avatar_tiny", "avatar_small", "avatar_middle", "avatar_big" }) {
			u.put(size, url);
		}
		return new JSONObject().put("status", "1").put("big", url);
	}

	/** Sets the caller's password to pwd. */
	public static Object revisePwd(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null || c.p("pwd") == null || c.p("pwd").isEmpty()) {
			return new JSONObject().put("message", "修改失败");
		}
		u.put("password", c.p("pwd"));
		return new JSONObject().put("message", "修改成功");
	}

	/** The users whom user_id (or else the caller) follows: rows of follows (uid follows fid). */
	public static Object user_following(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject f : Store.where("follows", "uid", c.p("user_id") != null ? c.p("user_id") : c.uid())) {
			out.put(card(f.getString("fid"), c.uid()).put("remark", f.optString("remark")));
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

	/** The caller follows user_id. */
	public static Object follow_create(Call c) throws Exception {
		JSONObject u = Store.user(c.p("user_id"));
		if (c.me() == null || u == null) {
			return "";
		}
		if (follow(c.uid(), c.p("user_id")) == null) {
			Store.table("follows").put(new JSONObject().put("uid", c.uid()).put("fid", u.getString("uid")));
		}
		return new JSONObject().put("following", "1");
	}

	/** The caller stops following user_id. */
	public static Object follow_destroy(Call c) throws Exception {
		JSONObject f = follow(c.uid(), c.p("user_id"));
		if (c.me() == null) {
			return "";
		}
		if (f != null) {
			Store.delete("follows", f);
		}
		return new JSONObject().put("following", "0");
	}

	/** The caller (mid without a token) visits the home page of uid; kept in visits, ctime in unix seconds. */
	public static Object visit(Call c) throws Exception {
		String visitor = c.uid() != null ? c.uid() : c.p("mid");
		if (Store.user(visitor) == null || Store.user(c.p("uid")) == null || visitor.equals(c.p("uid"))) {
			return "0";
		}
		Store.table("visits").put(new JSONObject().put("uid", c.p("uid")).put("vuid", visitor)
				.put("ctime", String.valueOf(System.currentTimeMillis() / 1000)));
		return "1";
	}

	/** The visitors of user_id's (or else the caller's) page today, and all the visits to it. */
	public static Object getVisit(Call c) throws Exception {
		List<JSONObject> visits = Store.where("visits", "uid", c.p("user_id") != null ? c.p("user_id") : c.uid());
		String today = Store.now().substring(0, 10);
		Set<String> visitors = new HashSet<>();
		for (JSONObject v : visits) {
			if (new SimpleDateFormat("yyyy-MM-dd").format(new Date(v.getLong("ctime") * 1000)).equals(today)) {
				visitors.add(v.getString("vuid"));
			}
		}
		return new JSONObject().put("today", String.valueOf(visitors.size())).put("count", String.valueOf(visits.size()));
	}

	/** Who visited the caller's page, each at the last visit, the latest first, count a page. */
	public static Object getVisiter(Call c) throws Exception {
		List<JSONObject> visits = Store.where("visits", "uid", c.uid());
		Collections.reverse(visits);
		List<JSONObject> latest = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (JSONObject v : visits) {
			if (seen.add(v.getString("vuid"))) {
				latest.add(v);
			}
		}
		JSONArray out = new JSONArray();
		JSONArray page = WeiboStatuses.page(latest, c);
		for (int i = 0; i < page.length(); i++) {
			JSONObject v = page.getJSONObject(i);
			JSONObject u = Store.user(v.getString("vuid"));
			out.put(new JSONObject().put("vuid", v.getString("vuid")).put("uname", u.optString("uname"))
					.put("face", u.optString("avatar_middle")).put("ctime", v.getString("ctime")));
		}
		return out;
	}

	private static JSONObject follow(String uid, String fid) throws Exception {
		for (JSONObject f : Store.where("follows", "uid", uid)) {
			if (f.getString("fid").equals(fid)) {
				return f;
			}
		}
		return null;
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

	/** The users whom those the caller follows follow, save the caller and whom the caller follows already: {uid: user}. */
	public static Object InterestUser(Call c) throws Exception {
		JSONObject out = new JSONObject();
		for (JSONObject f : Store.where("follows", "uid", c.uid())) {
			for (JSONObject ff : Store.where("follows", "uid", f.getString("fid"))) {
				JSONObject u = Store.user(ff.getString("fid"));
				if (u != null && !u.getString("uid").equals(c.uid()) && follow(c.uid(), u.getString("uid")) == null) {
					out.put(u.getString("uid"), new JSONObject().put("uid", u.getString("uid")).put("uname", u.optString("uname"))
							.put("sex", "女".equals(u.optString("sex")) ? "2" : "1").put("location", u.has("location") ? u.get("location") : JSONObject.NULL)
							.put("avatar_small", u.optString("avatar_small")));
				}
			}
		}
		return out;
	}
}
