/*
 * Part of the stand-in server (see stubserver.Server): tasks (tasks: task_time and apply_time, the
 * deadline, in unix seconds; status "1" open, "2" done, "4" expired), who accepted them
 * (task_orders) and their comments (task_comments; a reply keeps its comment's id in fid).
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import stubserver.Call;
import stubserver.Store;

public class Task {

	private static String seconds() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static JSONObject task(Call c) throws Exception {
		return Store.find("tasks", "tid", c.p("tid") == null ? "" : c.p("tid").trim());
	}

	private static JSONObject order(String tid, String uid) throws Exception {
		for (JSONObject o : Store.where("task_orders", "tid", tid)) {
			if (o.getString("uid").equals(uid)) {
				return o;
			}
		}
		return null;
	}

	/** Task tid, with the caller's identity: "1" its poster, "2" one who accepted it, "3" anyone else. */
	public static Object detail(Call c) throws Exception {
		JSONObject t = task(c);
		if (t == null) {
			return "";
		}
		String identity = t.getString("uid").equals(c.uid()) ? "1" : order(t.getString("tid"), c.uid()) != null ? "2" : "3";
		return new JSONObject().put("title", t.getString("title")).put("gold", t.getString("gold")).put("apply_time", t.getString("apply_time"))
				.put("content", t.getString("content")).put("phone", t.optString("phone")).put("status", t.getString("status"))
				.put("avatar", Store.user(t.getString("uid")).optString("avatar_middle")).put("identity", identity);
	}

	/** The comments on task tid, oldest first, each with its replies in sub. */
	public static Object commentList(Call c) throws Exception {
		JSONObject t = task(c);
		JSONArray out = new JSONArray();
		for (JSONObject m : t == null ? new ArrayList<JSONObject>() : Store.where("task_comments", "tid", t.getString("tid"))) {
			if (m.optString("fid").isEmpty()) {
				JSONArray sub = new JSONArray();
				for (JSONObject r : Store.where("task_comments", "fid", m.getString("id"))) {
					sub.put(comment(r));
				}
				out.put(new JSONObject().put("main", comment(m)).put("sub", sub));
			}
		}
		return out;
	}

	private static JSONObject comment(JSONObject row) throws Exception {
		JSONObject u = Store.user(row.getString("uid"));
		return new JSONObject().put("id", row.getString("id")).put("tid", row.getString("tid")).put("uid", row.getString("uid"))
				.put("uname", u.optString("uname")).put("atavar", u.optString("avatar_middle")).put("content", row.getString("content"))
				.put("ctime", row.getString("ctime"));
	}

	/** The caller accepts task tid: not their own, not twice, and only while it is open. */
	public static Object orderTask(Call c) throws Exception {
		JSONObject t = task(c);
		String msg = c.me() == null ? "请先登录" : t == null ? "任务不存在" : t.getString("uid").equals(c.uid()) ? "不能接受自己发布的任务"
				: order(t.getString("tid"), c.uid()) != null ? "您已经接受过该任务" : !"1".equals(t.getString("status")) ? "任务已结束" : null;
		if (msg != null) {
			return new JSONObject().put("status", "0").put("msg", msg);
		}
		Store.table("task_orders").put(new JSONObject().put("tid", t.getString("tid")).put("uid", c.uid()).put("ctime", seconds()));
		return new JSONObject().put("status", "1").put("msg", "接受任务成功");
	}

	/** A comment by the caller on task tid, or with fid (and touid) a reply to comment fid. */
	public static Object send(Call c) throws Exception {
		JSONObject t = task(c);
		String content = c.p("content") == null ? "" : c.p("content").trim();
		JSONObject main = c.p("fid") == null ? null : Store.find("task_comments", "id", c.p("fid").trim());
		if (c.me() == null || t == null || content.isEmpty() || (c.p("fid") != null && (main == null || !main.getString("tid").equals(t.getString("tid"))))) {
			return new JSONObject().put("status", "0").put("msg", "评论失败");
		}
		JSONObject row = new JSONObject().put("tid", t.getString("tid")).put("uid", c.uid()).put("content", content).put("ctime", seconds());
		if (main != null) {
			row.put("fid", main.getString("id")).put("touid", c.p("touid"));
		}
		Store.insert("task_comments", "id", row);
		return new JSONObject().put("status", "1").put("msg", "评论成功");
	}
}
