/*
 * Part of the stand-in server (see stubserver.Server): school events, kept in the table activities,
 * with their sign-ups (activity_joins) and likes (activity_likes). Pictures are answered as paths,
 * which the app puts after its fixed image host.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.Call;
import stubserver.Store;
import stubserver.Upload;

public class ActivityIos {

	/** Every event, newest first. */
	public static Object allActivity(Call c) throws Exception {
		return list(Store.rows("activities"), c);
	}

	/** The newest events still open for sign-up, newest first. */
	public static Object hotActivity(Call c) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<JSONObject> open = new ArrayList<>();
		for (JSONObject a : Store.rows("activities")) {
			if (a.getString("apply_etime").compareTo(today) > 0) {
				open.add(a);
			}
		}
		return list(open, c);
	}

	/** The events the caller published. */
	public static Object myActivity(Call c) throws Exception {
		return list(Store.where("activities", "uid", c.uid()), c);
	}

	/** The events the caller signed up for. */
	public static Object partActivity(Call c) throws Exception {
		List<JSONObject> joined = new ArrayList<>();
		for (JSONObject j : Store.where("activity_joins", "uid", c.uid())) {
			joined.add(Store.find("activities", "aid", j.getString("aid")));
		}
		return list(joined, c);
	}

	/** A new event by the caller. */
	public static Object insertActivity(Call c) throws Exception {
		JSONObject u = c.me();
		if (u == null) {
			return new JSONObject().put("status", "0").put("message", "请先登录");
		}
		JSONObject a = new JSONObject().put("uid", u.getString("uid")).put("ctime", Store.now());
		for (String key : new String[] { "aname", "address", "fq_type", "type", "fund_type", "fund_desc", "stime", "etime", "apply_etime",
				"number", "is_verify", "introduction", "img", "thumb_img", "contact" }) {
			a.put(key, c.p(key) == null ? "" : c.p(key));
		}
		Store.insert("activities", "aid", a);
		return new JSONObject().put("status", "1").put("message", "发起活动成功").put("aid", a.getString("aid"));
	}

	/** Keeps the event's picture; its path serves as picture and thumbnail. */
	public static Object upload(Call c) throws Exception {
		Upload file = c.files.isEmpty() ? null : c.files.values().iterator().next();
		if (c.me() == null || file == null || file.data.length == 0) {
			return new JSONObject().put("status", "0").put("message", "上传失败");
		}
		String path = Store.save(file).substring(Store.SITE.length());
		return new JSONObject().put("status", "1").put("message", "上传成功").put("url", path).put("thumb_url", path);
	}

	/** The caller signs up for event aid with a phone number. */
	public static Object joinActivity(Call c) throws Exception {
		JSONObject a = Store.find("activities", "aid", c.p("aid"));
		String message = null;
		if (c.me() == null) {
			message = "请先登录";
		} else if (a == null) {
			message = "活动不存在";
		} else if (joined(a, c.uid())) {
			message = "您已经参加过该活动了";
		} else if (a.getString("apply_etime").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) <= 0) {
			message = "报名已截止";
		} else if (number(a) > 0 && Store.where("activity_joins", "aid", a.getString("aid")).size() >= number(a)) {
			message = "名额已满";
		}
		if (message != null) {
			return new JSONObject().put("status", "0").put("message", message);
		}
		Store.table("activity_joins").put(new JSONObject().put("aid", a.getString("aid")).put("uid", c.uid()).put("phone", c.p("phone"))
				.put("ctime", Store.now()));
		return new JSONObject().put("status", "1").put("message", "报名成功");
	}

	/** The caller likes event aid: "1", or "0" when it was liked already. */
	public static Object followActivity(Call c) throws Exception {
		JSONObject a = Store.find("activities", "aid", c.p("aid"));
		if (c.me() == null || a == null || liked(a, c.uid())) {
			return "0";
		}
		Store.table("activity_likes").put(new JSONObject().put("aid", a.getString("aid")).put("uid", c.uid()).put("ctime", Store.now()));
		return "1";
	}

	/** A page of events, newest first, as the lists show them to the caller. */
	private static JSONArray list(List<JSONObject> events, Call c) throws Exception {
		events = new ArrayList<>(events);
		Collections.reverse(events);
		JSONArray page = WeiboStatuses.page(events, c);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject a = page.getJSONObject(i);
			out.put(new JSONObject().put("aid", a.getString("aid")).put("aname", a.getString("aname")).put("stime", a.getString("stime"))
					.put("etime", a.getString("etime")).put("apply_etime", a.getString("apply_etime")).put("contact", a.getString("contact"))
					.put("introduction", a.getString("introduction")).put("img", a.getString("img")).put("me_joined", joined(a, c.uid()))
					.put("applaud", String.valueOf(Store.where("activity_likes", "aid", a.getString("aid")).size()))
					.put("is_liked", liked(a, c.uid())));
		}
		return out;
	}

	static boolean joined(JSONObject a, String uid) throws Exception {
		for (JSONObject j : Store.where("activity_joins", "aid", a.getString("aid"))) {
			if (j.getString("uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private static boolean liked(JSONObject a, String uid) throws Exception {
		for (JSONObject l : Store.where("activity_likes", "aid", a.getString("aid"))) {
			if (l.getString("uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** The places of the event, 0 when none was given. */
	static int number(JSONObject a) {
		try {
			return Integer.parseInt(a.getString("number").trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
