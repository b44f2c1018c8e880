/*
 * Part of the stand-in server (see stubserver.Server): topics (table topics, from the seed, each
 * with its host uid), their red/blue debates (table topic_applies: an approved application, status
 * "1", is the topic's debate; a new one waits with status "0") and the votes on them (table
 * topic_votes). A topic's posts are the feeds that name it as #topic#.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.Store;

public class Topic {

	/** The topics, most posts first, count a page. */
	public static Object hotItem_list(Call c) throws Exception {
		List<JSONObject> topics = new ArrayList<>(Store.rows("topics"));
		Map<JSONObject, Integer> counts = new IdentityHashMap<>();
		for (JSONObject t : topics) {
			counts.put(t, posts(t).size());
		}
		topics.sort((a, b) -> counts.get(b) - counts.get(a));
		JSONArray page = WeiboStatuses.page(topics, c);
		JSONArray list = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject t = page.getJSONObject(i);
			JSONObject host = Store.user(t.optString("uid"));
			list.put(new JSONObject().put("topic_id", t.getString("topic_id")).put("topic_name", t.getString("topic_name"))
					.put("count", String.valueOf(counts.get(t))).put("pic", t.optString("pic")).put("note", t.optString("note"))
					.put("uid", t.optString("uid")).put("uname", host == null ? "" : host.optString("uname")));
		}
		return new JSONObject().put("topic_list", list);
	}

	/** The topic named k: its info, its debate with the vote counts and the caller's vote, its host. */
	public static Object detail(Call c) throws Exception {
		JSONObject t = Store.find("topics", "topic_name", c.p("k"));
		if (t == null) {
			return "";
		}
		String tid = t.getString("topic_id");
		JSONObject out = new JSONObject().put("topic_info", new JSONObject().put("topic_id", tid).put("topic_name", t.getString("topic_name"))
				.put("count", String.valueOf(posts(t).size())).put("ctime", t.optString("ctime")).put("status", t.optString("status"))
				.put("des", t.optString("des")).put("note", t.optString("note")));
		JSONObject apply = null;
		for (JSONObject a : Store.where("topic_applies", "topic_id", tid)) {
			if ("1".equals(a.optString("status"))) {
				apply = a;
			}
		}
		if (apply == null) {
			out.put("pk_data", "");
		} else {
			JSONObject pk = new JSONObject().put("data", new JSONObject().put("apply_id", apply.getString("apply_id")).put("uid", apply.getString("uid"))
					.put("title", apply.getString("title")).put("square", apply.getString("square")).put("opposition", apply.getString("opposition"))
					.put("square_count", String.valueOf(votes(tid, "1"))).put("opposition_count", String.valueOf(votes(tid, "2"))));
			JSONObject mine = vote(tid, c.uid());
			if (mine != null) {
				pk.put("vote_data", new JSONObject().put("vote_id", mine.getString("vote_id")).put("debate", mine.getString("debate")));
			}
			out.put("pk_data", pk);
		}
		JSONObject host = Store.user(t.optString("uid"));
		if (host != null) {
			out.put("ah_info", new JSONObject().put("uid", host.getString("uid")).put("uname", host.optString("uname"))
					.put("avatar_middle", host.optString("avatar_middle")));
		}
		return out;
	}

	/** The caller's vote on topic tid for side debate (1 red, 2 blue), once a topic. */
	public static Object topicVote(Call c) throws Exception {
		String tid = c.p("tid");
		if (c.me() == null || Store.find("topics", "topic_id", tid) == null || !("1".equals(c.p("debate")) || "2".equals(c.p("debate")))) {
			return reply("0", "投票失败");
		}
		if (vote(tid, c.uid()) != null) {
			return reply("0", "您已经投过票了");
		}
		Store.insert("topic_votes", "vote_id", new JSONObject().put("tid", tid).put("uid", c.uid()).put("aid", c.p("aid"))
				.put("debate", c.p("debate")).put("ctime", Store.now()));
		return reply("1", "投票成功");
	}

	/** The caller applies for a topic with its debate; it waits for approval. */
	public static Object submitNewTopicApply(Call c) throws Exception {
		String[] keys = { "topic_name", "apply_title", "square", "opposition" };
		for (String key : keys) {
			if (c.p(key) == null || c.p(key).trim().isEmpty()) {
				return reply("0", "申请失败");
			}
		}
		if (c.me() == null) {
			return reply("0", "申请失败");
		}
		JSONObject t = Store.find("topics", "topic_name", c.p("topic_name"));
		Store.insert("topic_applies", "apply_id", new JSONObject().put("topic_name", c.p("topic_name")).put("topic_id", t == null ? "" : t.getString("topic_id"))
				.put("uid", c.uid()).put("title", c.p("apply_title")).put("square", c.p("square")).put("opposition", c.p("opposition"))
				.put("status", "0").put("ctime", Store.now()));
		return reply("1", "申请已提交，请等待审核");
	}

	/** The feeds that name the topic, oldest first. */
	static List<JSONObject> posts(JSONObject topic) throws Exception {
		List<JSONObject> posts = new ArrayList<>();
		for (JSONObject feed : Store.rows("feeds")) {
			if (feed.optString("feed_content").contains("#" + topic.getString("topic_name") + "#")) {
				posts.add(feed);
			}
		}
		return posts;
	}

	private static int votes(String tid, String debate) throws Exception {
		int n = 0;
		for (JSONObject v : Store.where("topic_votes", "tid", tid)) {
			n += debate.equals(v.getString("debate")) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject vote(String tid, String uid) throws Exception {
		for (JSONObject v : Store.where("topic_votes", "tid", tid)) {
			if (v.getString("uid").equals(uid)) {
				return v;
			}
		}
		return null;
	}

	private static JSONObject reply(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
