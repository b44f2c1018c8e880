/*
 * Part of the stand-in server (see stubserver.Server): rankings, worked out from what is stored:
 * followers (follows), experience and score (the users' rows), medals (table medals, one row a
 * medal) and check-ins (table checkins, one row a day: uid, date "yyyy-MM-dd").
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubserver.Call;
import stubserver.Store;

public class Rank {

	private static final int PAGE = 10;

	/**
	 * Page np of the ranking of kind (follower, experience, score, medal, checkcon, checktotal),
	 * highest first: with type 1 among the caller and those the caller follows, else among all users.
	 */
	public static Object rank(Call c) throws Exception {
		List<JSONObject> users = new ArrayList<>();
		if (c.i("type") == 1) {
			users.add(c.me());
			for (JSONObject f : Store.where("follows", "uid", c.uid())) {
				users.add(Store.user(f.getString("fid")));
			}
		} else {
			users.addAll(Store.rows("users"));
		}
		Map<JSONObject, Integer> vals = new HashMap<>();
		for (JSONObject u : users) {
			if (u != null && !u.optString("uname").isEmpty()) {
				vals.put(u, val(u.getString("uid"), u, c.p("kind")));
			}
		}
		List<JSONObject> ranked = new ArrayList<>(vals.keySet());
		ranked.sort((a, b) -> vals.get(a).equals(vals.get(b)) ? a.optInt("uid") - b.optInt("uid") : vals.get(b) - vals.get(a));
		JSONArray data = new JSONArray();
		int from = Math.max(c.i("np") - 1, 0) * PAGE;
		for (int i = from; i < ranked.size() && i < from + PAGE; i++) {
			JSONObject u = ranked.get(i);
			data.put(new JSONObject().put("uid", u.getString("uid")).put("uname", u.getString("uname"))
					.put("avatar_small", u.optString("avatar_small")).put("rank", String.valueOf(i + 1))
					.put("val", String.valueOf(vals.get(u))));
		}
		return new JSONObject().put("data", data);
	}

	private static int val(String uid, JSONObject u, String kind) throws Exception {
		switch (String.valueOf(kind)) {
		case "follower":
			return Store.where("follows", "fid", uid).size();
		case "experience":
			return u.optInt("experience");
		case "score":
			return u.optInt("score");
		case "medal":
			return Store.where("medals", "uid", uid).size();
		case "checktotal":
			return days(uid).size();
		case "checkcon":
			// the run of days that ends at the last check-in
			TreeSet<LocalDate> days = days(uid);
			int run = 0;
			for (LocalDate day = days.isEmpty() ? null : days.last(); day != null && days.contains(day); day = day.minusDays(1)) {
				run++;
			}
			return run;
		default:
			return 0;
		}
	}

	private static TreeSet<LocalDate> days(String uid) throws Exception {
		TreeSet<LocalDate> days = new TreeSet<>();
		for (JSONObject check : Store.where("checkins", "uid", uid)) {
			days.add(LocalDate.parse(check.getString("date")));
		}
		return days;
	}
}
