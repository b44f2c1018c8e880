/*
 * Part of the stand-in server (see stubserver.Server): tasks (tasks: task_time and apply_time, the
 * deadline, in unix seconds; status "1" open, "2" done, "4" expired), who accepted them
 * (task_orders) and their comments (task_comments; a reply keeps its comment's id in fid). A posted
 * task runs seven days.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong((JSONObject t) -> Long.parseLong(t.optString("task_time")))
			.thenComparingInt(t -> Integer.parseInt(t.optString("tid"))).reversed();

	/** A list row: the task with its poster's picture; time, when given, stands for task_time. */
	private static JSONObject row(JSONObject t, String time) throws Exception {
		return new JSONObject().put("tid", t.getString("tid")).put("title", t.getString("title")).put("gold", t.getString("gold"))
				.put("avatar", Store.user(t.getString("uid")).optString("avatar_middle")).put("status", t.getString("status"))
				.put("task_time", time == null ? t.getString("task_time") : time);
	}

	private static JSONArray page(List<JSONObject> tasks, Call c) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : tasks) {
			rows.add(row(t, null));
		}
		return WeiboStatuses.page(rows, c);
	}

	/** A page of all tasks: order_type 0 the newest first, 1 the most accepted, 2 the highest reward. */
	public static Object lists(Call c) throws Exception {
		List<JSONObject> tasks = Store.rows("tasks");
		Map<String, Integer> accepted = new HashMap<>();
		for (JSONObject o : Store.rows("task_orders")) {
			accepted.merge(o.getString("tid"), 1, Integer::sum);
		}
		Comparator<JSONObject> order = NEWEST;
		if (c.i("order_type") == 1) {
			order = Comparator.comparingInt((JSONObject t) -> -accepted.getOrDefault(t.optString("tid"), 0)).thenComparing(NEWEST);
		} else if (c.i("order_type") == 2) {
			order = Comparator.comparingLong((JSONObject t) -> -Long.parseLong(t.optString("gold"))).thenComparing(NEWEST);
		}
		tasks.sort(order);
		return page(tasks, c);
	}

	/** A page of the caller's tasks, the newest first. */
	public static Object myTask(Call c) throws Exception {
		List<JSONObject> tasks = Store.where("tasks", "uid", String.valueOf(c.uid()));
		tasks.sort(NEWEST);
		return page(tasks, c);
	}

	/** A page of the tasks the caller accepted, the latest accepted first, each with the time it was accepted. */
	public static Object myOrder(Call c) throws Exception {
		List<JSONObject> orders = Store.where("task_orders", "uid", String.valueOf(c.uid()));
		orders.sort(Comparator.comparingLong((JSONObject o) -> -Long.parseLong(o.optString("ctime"))));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : orders) {
			rows.add(row(Store.find("tasks", "tid", o.getString("tid")), o.getString("ctime")));
		}
		return WeiboStatuses.page(rows, c);
	}

	/** The caller posts a task: titile (so spelled), gold, phone, type, qq and content. */
	public static Object addTask(Call c) throws Exception {
		String gold = c.p("gold") == null ? "" : c.p("gold").trim();
		String msg = c.me() == null ? "请先登录" : blank(c, "titile") || blank(c, "phone") || blank(c, "type") || blank(c, "content") ? "发布失败"
				: !gold.matches("\\d{1,9}") ? "小Y币必须是数字" : null;
		if (msg != null) {
			return new JSONObject().put("status", "0").put("msg", msg);
		}
		long now = System.currentTimeMillis() / 1000;
		Store.insert("tasks", "tid", new JSONObject().put("uid", c.uid()).put("title", c.p("titile")).put("gold", gold).put("phone", c.p("phone"))
				.put("qq", c.p("qq") == null ? "" : c.p("qq")).put("type", c.p("type")).put("content", c.p("content")).put("status", "1")
				.put("task_time", String.valueOf(now)).put("apply_time", String.valueOf(now + 7 * 24 * 3600)));
		return new JSONObject().put("status", "1").put("msg", "发布成功");
	}

	private static boolean blank(Call c, String key) {
		return c.p(key) == null || c.p(key).trim().isEmpty();
	}
}
