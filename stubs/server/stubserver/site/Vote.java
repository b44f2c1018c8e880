/*
 * Part of the stand-in server (see stubserver.Server): votes (table votes, deadline in unix
 * seconds), their options (vote_opts, num the votes each has) and who voted for what (vote_users).
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Vote {

	/** The votes, newest first, count a page, each with its options and its starter. */
	public static Object voteList(Call c) throws Exception {
		List<JSONObject> votes = new ArrayList<>(Store.rows("votes"));
		votes.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		JSONArray page = WeiboStatuses.page(votes, c);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject v = view(page.getJSONObject(i));
			JSONObject u = Store.user(v.getString("uid"));
			out.put(v.put("opts", opts(v.getString("id"))).put("user_info", new JSONObject().put("uid", v.getString("uid"))
					.put("avatar_small", u.optString("avatar_small")).put("location", u.optString("location"))));
		}
		return out;
	}

	/** One vote (id) and its options. */
	public static Object voteDetail(Call c) throws Exception {
		JSONObject v = Store.find("votes", "id", c.p("id"));
		if (v == null) {
			return "";
		}
		return new JSONObject().put("vote", view(v)).put("vote_opts", opts(v.getString("id")));
	}

	/** The caller votes for the option opts of vote_id, once, before the deadline. */
	public static Object vote(Call c) throws Exception {
		JSONObject v = Store.find("votes", "id", c.p("vote_id"));
		JSONObject opt = Store.find("vote_opts", "id", c.p("opts"));
		if (c.me() == null || v == null || opt == null || !opt.getString("vote_id").equals(v.getString("id"))) {
			return reply("0", "投票失败");
		}
		if (v.getLong("deadline") < System.currentTimeMillis() / 1000) {
			return reply("0", "投票已结束");
		}
		for (JSONObject voted : Store.where("vote_users", "vote_id", v.getString("id"))) {
			if (voted.getString("uid").equals(c.uid())) {
				return reply("0", "您已经投过票了");
			}
		}
		opt.put("num", String.valueOf(opt.getInt("num") + 1));
		v.put("vote_num", String.valueOf(v.getInt("vote_num") + 1));
		Store.table("vote_users").put(new JSONObject().put("vote_id", v.getString("id")).put("uid", c.uid()).put("opts", opt.getString("id"))
				.put("cTime", String.valueOf(System.currentTimeMillis() / 1000)));
		return reply("1", "投票成功");
	}

	/** The caller starts a vote: title, two or more opt, a deadline to come. */
	public static Object addVote(Call c) throws Exception {
		JSONObject u = c.me();
		List<String> names = new ArrayList<>();
		for (String name : c.all("opt")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		String title = c.p("title") == null ? "" : c.p("title").trim();
		long now = System.currentTimeMillis() / 1000;
		long deadline;
		try {
			deadline = Long.parseLong(c.p("deadline"));
		} catch (RuntimeException e) {
			deadline = 0;
		}
		if (u == null || title.isEmpty() || names.size() < 2 || deadline <= now) {
			return reply("0", "发起失败");
		}
		JSONObject v = Store.insert("votes", "id", new JSONObject().put("uid", u.getString("uid")).put("title", title)
				.put("explain", "").put("type", "0").put("glimit", "1").put("deadline", String.valueOf(deadline))
				.put("onlyfriend", "0").put("cTime", String.valueOf(now)).put("isHot", "0").put("rTime", String.valueOf(now))
				.put("status", "1").put("vote_num", "0").put("commentCount", "0").put("feed_it", "0"));
		for (String name : names) {
			Store.insert("vote_opts", "id", new JSONObject().put("vote_id", v.getString("id")).put("name", name).put("num", "0"));
		}
		return reply("1", "发起投票成功");
	}

	private static JSONObject view(JSONObject v) throws Exception {
		JSONObject u = Store.user(v.getString("uid"));
		return new JSONObject(v.toString()).put("uname", u.optString("uname"));
	}

	private static JSONArray opts(String vote) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject opt : Store.where("vote_opts", "vote_id", vote)) {
			out.put(opt);
		}
		return out;
	}

	private static JSONObject reply(String status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}
}
