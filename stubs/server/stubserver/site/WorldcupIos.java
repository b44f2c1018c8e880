/*
 * Part of the stand-in server (see stubserver.Server): world-cup betting. The teams (team_id 1-32,
 * rate, is_del "1" once out) are in the seed; each bet (table bets) is paid from the user's score.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Call;
import stubserver.Store;

public class WorldcupIos {

	/** The teams. */
	public static Object worldcup(Call c) throws Exception {
		return Store.table("teams");
	}

	/** The caller bets score (a whole number of coins, at most what the caller has) on team_id. */
	public static Object betting(Call c) throws Exception {
		JSONObject u = c.me();
		JSONObject team = Store.find("teams", "team_id", c.p("team_id"));
		int score = c.i("score");
		if (u == null || team == null || !"0".equals(team.optString("is_del"))) {
			return reply("0", "该球队不能押注");
		}
		if (score <= 0) {
			return reply("0", "请输入押注的小Y币");
		}
		int have = u.optInt("score");
		if (score > have) {
			return reply("0", "小Y币不足");
		}
		u.put("score", String.valueOf(have - score));
		Store.insert("bets", "id", new JSONObject().put("uid", u.getString("uid")).put("team_id", team.getString("team_id"))
				.put("score", String.valueOf(score)).put("ctime", Store.now()));
		return reply("1", "押注成功");
	}

	/** The teams the caller bet on, each with the coins bet on it in all. */
	public static Object worldcupbetting(Call c) throws Exception {
		Map<String, Integer> sums = new LinkedHashMap<>();
		for (JSONObject bet : Store.where("bets", "uid", c.uid())) {
			sums.merge(bet.getString("team_id"), bet.getInt("score"), Integer::sum);
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> sum : sums.entrySet()) {
			out.put(new JSONObject(Store.find("teams", "team_id", sum.getKey()).toString()).put("score", String.valueOf(sum.getValue())));
		}
		return out;
	}

	private static JSONObject reply(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
