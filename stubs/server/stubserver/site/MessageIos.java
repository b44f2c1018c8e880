/*
 * Part of the stand-in server (see stubserver.Server): private messages. A conversation is a row of
 * message_lists (its members as sorted uids joined by ",", and the members with unread messages);
 * its messages are rows of messages. Also the message centre's notices: system notices to a user
 * (notifies), the notices of a school, college or class (affiches: type 1, 2, 3 and the target's
 * id) and of a club (the club's affiche, type 4), the likes of one's posts (diggs) and the youth
 * broadcasts of one's school (articles).
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import stubserver.Call;
import stubserver.Store;

public class MessageIos {

	/** The caller's conversations, latest first, paged by page and count; blank when there are none. */
	public static Object getMyMessage(Call c) throws Exception {
		String me = c.uid();
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject list : Store.rows("message_lists")) {
			if (members(list).contains(me)) {
				mine.add(list);
			}
		}
		if (mine.isEmpty()) {
			return "";
		}
		mine.sort((a, b) -> Long.compare(b.optLong("list_ctime"), a.optLong("list_ctime")));
		int count = c.i("count") > 0 ? c.i("count") : 20;
		int from = (Math.max(c.i("page"), 1) - 1) * count;
		JSONArray out = new JSONArray();
		for (JSONObject list : mine.subList(Math.min(from, mine.size()), Math.min(from + count, mine.size()))) {
			List<JSONObject> messages = messages(list);
			JSONObject last = messages.get(0);
			List<String> to = new ArrayList<>(members(list));
			to.remove(last.getString("from_uid"));
			JSONObject toInfo = new JSONObject();
			for (String uid : to) {
				toInfo.put(uid, brief(uid));
			}
			out.put(new JSONObject().put("list_id", list.getString("list_id")).put("list_ctime", list.getString("list_ctime"))
					.put("member_num", String.valueOf(members(list).size())).put("message_num", String.valueOf(messages.size()))
					.put("new", unread(list).contains(me) ? "2" : "1").put("from_uid", list.getString("from_uid"))
					.put("type", members(list).size() > 2 ? "2" : "1")
					.put("last_message", new JSONObject().put("from_uid", last.getString("from_uid")).put("content", last.getString("content"))
							.put("to_uid", new JSONArray(to)).put("user_info", brief(last.getString("from_uid"))))
					.put("to_user_info", toInfo));
		}
		return out;
	}

	/** A conversation's messages, newest first; reading them clears the caller's unread mark. */
	public static Object loadMessage(Call c) throws Exception {
		String me = c.uid();
		JSONObject list = Store.find("message_lists", "list_id", c.p("list_id"));
		JSONArray data = new JSONArray();
		int since = 0;
		if (list != null && members(list).contains(me)) {
			List<String> unread = unread(list);
			unread.remove(me);
			list.put("unread", new JSONArray(unread));
			for (JSONObject m : messages(list)) {
				data.put(new JSONObject(m.toString()).put("user_info", brief(m.getString("from_uid"))));
				since = Math.max(since, m.getInt("message_id"));
			}
		}
		return new JSONObject().put("data", data).put("since_id", String.valueOf(since)).put("count", String.valueOf(data.length()));
	}

	/** Sends content to every "to" user, in the conversation of exactly the sender and them. */
	public static Object doPost(Call c) throws Exception {
		String me = c.uid();
		TreeSet<String> members = new TreeSet<>(c.all("to"));
		for (String uid : members) {
			if (Store.user(uid) == null) {
				return new JSONObject().put("status", "0").put("data", "收信人不存在");
			}
		}
		if (me == null || members.isEmpty()) {
			return new JSONObject().put("status", "0").put("data", "发送失败");
		}
		members.add(me);
		String key = String.join(",", members);
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject list = Store.find("message_lists", "members", key);
		if (list == null) {
			list = Store.insert("message_lists", "list_id", new JSONObject().put("members", key).put("from_uid", me));
		}
		Store.insert("messages", "message_id", new JSONObject().put("list_id", list.getString("list_id")).put("from_uid", me)
				.put("content", c.p("content")).put("mtime", now));
		members.remove(me);
		list.put("list_ctime", now).put("unread", new JSONArray(members));
		return new JSONObject().put("status", "1").put("data", "发送成功");
	}

	/** The caller's unread count of key (new_folower_count, ...) goes back to 0; kept in user_counts. */
	public static Object resetUserCount(Call c) throws Exception {
		if (c.me() == null || c.p("key") == null) {
			return "0";
		}
		JSONObject count = null;
		for (JSONObject row : Store.where("user_counts", "uid", c.uid())) {
			count = row.getString("key").equals(c.p("key")) ? row : count;
		}
		if (count == null) {
			count = new JSONObject().put("uid", c.uid()).put("key", c.p("key"));
			Store.table("user_counts").put(count);
		}
		count.put("count", "0");
		return "1";
	}

	/** The system notices to the caller, newest first, paged by page and count. */
	public static Object getNotify(Call c) throws Exception {
		List<JSONObject> rows = Store.where("notifies", "uid", c.uid());
		Collections.reverse(rows);
		return WeiboStatuses.page(rows, c);
	}

	/** The caller's notice of type 1 school, 2 college, 3 class or 4 club: {"message"}; blank when there is none. */
	public static Object getSchoolAffiche(Call c) throws Exception {
		JSONObject me = c.me();
		String message = null;
		if (me != null && "4".equals(c.p("type"))) {
			for (JSONObject m : Store.where("assn_members", "uid", me.getString("uid"))) {
				JSONObject assn = Store.find("assns", "assn_id", m.getString("assn_id"));
				if ("1".equals(m.getString("state")) && assn != null && !assn.optString("affiche").isEmpty()) {
					message = assn.getString("affiche");
				}
			}
		} else if (me != null) {
			String[] target = { null, "school_id", "college_id", "class_id" };
			int type = c.i("type");
			String id = type >= 1 && type <= 3 ? me.optString(target[type]) : "";
			for (JSONObject a : Store.where("affiches", "type", String.valueOf(type))) {
				if (!id.isEmpty() && a.getString("target_id").equals(id)) {
					message = a.getString("message");
				}
			}
		}
		return message == null ? "" : new JSONObject().put("message", message);
	}

	/** Who liked the caller's posts, the latest like first: [{title, ctime (unix seconds), body, feed_id}]. */
	public static Object getDigg(Call c) throws Exception {
		String me = c.uid();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : Store.rows("diggs")) {
			JSONObject feed = Store.find("feeds", "feed_id", d.getString("feed_id"));
			if (me != null && feed != null && feed.getString("uid").equals(me) && !d.getString("uid").equals(me)) {
				rows.add(new JSONObject().put("title", Store.user(d.getString("uid")).optString("uname") + "赞了你的微博")
						.put("ctime", String.valueOf(seconds(d.getString("ctime")))).put("body", feed.optString("feed_content"))
						.put("feed_id", feed.getString("feed_id")));
			}
		}
		Collections.reverse(rows);
		return WeiboStatuses.page(rows, c);
	}

	/** The youth broadcasts of the caller's school, newest first: [{title, content, mtime (unix seconds)}]. */
	public static Object getArticle(Call c) throws Exception {
		JSONObject me = c.me();
		List<JSONObject> rows = me == null || me.optString("school_id").isEmpty() ? new ArrayList<>()
				: Store.where("articles", "school_id", me.getString("school_id"));
		rows.sort((a, b) -> Long.compare(b.optLong("mtime"), a.optLong("mtime")));
		return WeiboStatuses.page(rows, c);
	}

	private static long seconds(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
	}

	private static List<String> members(JSONObject list) throws Exception {
		return Arrays.asList(list.getString("members").split(","));
	}

	private static List<String> unread(JSONObject list) throws Exception {
		List<String> uids = new ArrayList<>();
		JSONArray a = list.getJSONArray("unread");
		for (int i = 0; i < a.length(); i++) {
			uids.add(a.getString(i));
		}
		return uids;
	}

	/** Newest first. */
	private static List<JSONObject> messages(JSONObject list) throws Exception {
		List<JSONObject> messages = Store.where("messages", "list_id", list.getString("list_id"));
		messages.sort((a, b) -> Integer.compare(b.optInt("message_id"), a.optInt("message_id")));
		return messages;
	}

	private static JSONObject brief(String uid) throws Exception {
		JSONObject u = Store.user(uid);
		return new JSONObject().put("uid", uid).put("uname", u.optString("uname")).put("avatar_small", u.optString("avatar_small"));
	}
}
