/*
 * Part of the stand-in server (see stubserver.Server): real-name certification, phone binding and
 * the area, school, college and class lists.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Certific {

	/** The rows of a table whose key holds the value, as [{title, idKey}]. */
	private static JSONArray titles(String table, String key, String value, String idKey) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : key == null ? Store.rows(table) : Store.where(table, key, value)) {
			list.put(new JSONObject().put("title", row.getString("title")).put(idKey, row.getString(idKey)));
		}
		return list;
	}

	private static String title(String table, String idKey, String id) throws Exception {
		JSONObject row = Store.find(table, idKey, id);
		return row == null ? "" : row.getString("title");
	}

	public static Object mobileInfo(Call c) throws Exception {
		JSONObject me = c.me();
		return me == null ? "" : new JSONObject().put("mobile", me.optString("mobile"));
	}

	/** Binding: sends a code to a phone no other account holds. */
	public static Object getYzm(Call c) throws Exception {
		if (c.me() == null) {
			return new JSONObject().put("status", 0).put("info", "请先登录");
		} else if (Public.other("mobile", c.p("mobile"), c.uid()) != null) {
			return new JSONObject().put("status", 0).put("info", "该手机号已被绑定");
		}
		Public.sms(c.p("mobile"));
		return new JSONObject().put("status", 1).put("info", "验证码已经发送");
	}

	public static Object saveMobile(Call c) throws Exception {
		JSONObject me = c.me();
		if (me == null || !Public.smsOk(c.p("mobile"), c.p("yzm")) || Public.other("mobile", c.p("mobile"), c.uid()) != null) {
			return new JSONObject().put("status", 0).put("info", "验证码错误");
		}
		me.put("mobile", c.p("mobile"));
		return new JSONObject().put("status", 1).put("info", "绑定成功");
	}

	public static Object getMyInfo(Call c) throws Exception {
		JSONObject me = c.me();
		if (me == null) {
			return "";
		}
		return new JSONObject().put("mobile", me.optString("mobile")).put("name", me.optString("name"))
				.put("id_card", me.optString("id_card")).put("attest", me.optString("attest", "0"));
	}

	/** Certification: sends a code to the caller's own phone. */
	public static Object getSMS(Call c) throws Exception {
		JSONObject me = c.me();
		if (me == null || me.optString("mobile").isEmpty() || !me.getString("mobile").equals(c.p("mobile"))) {
			return new JSONObject().put("info", "请先绑定手机");
		}
		Public.sms(me.getString("mobile"));
		return new JSONObject().put("info", "验证码已经发送，请查收");
	}

	/** Step 1: name and ID card, proved by the code; status is a number. */
	public static Object step1(Call c) throws Exception {
		JSONObject me = c.me();
		String idCard = c.p("id_card") == null ? "" : c.p("id_card").trim();
		if (me == null || idCard.length() != 18 || c.p("name") == null || c.p("name").trim().isEmpty()
				|| Public.other("id_card", idCard, me.getString("uid")) != null || !Public.smsOk(me.optString("mobile"), c.p("yzm"))) {
			return new JSONObject().put("status", 0).put("info", "认证失败");
		}
		me.put("name", c.p("name").trim()).put("id_card", idCard);
		return new JSONObject().put("status", 1).put("info", "请选择您的班级");
	}

	public static Object getAllCity(Call c) throws Exception {
		return titles("areas", null, null, "area_id");
	}

	/** The schools of a city of areas (certification), or of a province of regions (the people search). */
	public static Object getSchool(Call c) throws Exception {
		JSONArray list = titles("schools", "area_id", c.p("area_id"), "school_id");
		JSONArray more = titles("schools", "province", c.p("area_id"), "school_id");
		for (int i = 0; i < more.length(); i++) {
			list.put(more.get(i));
		}
		return list;
	}

	public static Object getCollege(Call c) throws Exception {
		return titles("colleges", "school_id", c.p("school_id"), "college_id");
	}

	/** The classes of a college that began in a year; none answers blank. */
	public static Object getClass(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : Store.where("classes", "college_id", c.p("college_id"))) {
			if (row.getString("year").equals(c.p("year"))) {
				list.put(new JSONObject().put("title", row.getString("title")).put("class_id", row.getString("class_id")));
			}
		}
		return list.length() == 0 ? "" : list;
	}

	public static Object creatClass(Call c) throws Exception {
		JSONObject college = Store.find("colleges", "college_id", c.p("college_id"));
		String name = c.p("className") == null ? "" : c.p("className").trim();
		if (college == null || !college.getString("school_id").equals(c.p("school_id")) || name.isEmpty()
				|| c.p("year") == null || !c.p("year").matches("\\d{4}")) {
			return new JSONObject().put("status", "0").put("info", "创建失败");
		}
		JSONObject row = new JSONObject().put("title", name).put("area_id", Store.find("schools", "school_id", c.p("school_id")).getString("area_id"))
				.put("school_id", c.p("school_id")).put("college_id", c.p("college_id")).put("year", c.p("year")).put("uid", c.p("mid"));
		Store.insert("classes", "class_id", row);
		return new JSONObject().put("status", "1").put("info", "创建成功");
	}

	/** Step 2: joins the class; the user is then certified. */
	public static Object step2(Call c) throws Exception {
		JSONObject me = c.me();
		JSONObject cls = Store.find("classes", "class_id", c.p("class_id"));
		if (me == null || cls == null || me.optString("id_card").isEmpty()) {
			return new JSONObject().put("status", "0").put("info", "认证失败");
		}
		me.put("school_id", cls.getString("school_id")).put("college_id", cls.getString("college_id"))
				.put("class_id", cls.getString("class_id")).put("attest", "1");
		return new JSONObject().put("status", "1").put("info", "认证成功");
	}

	public static Object getInfoUser(Call c) throws Exception {
		JSONObject me = c.me();
		if (me == null) {
			return "";
		}
		return new JSONObject().put("school_id", me.optString("school_id")).put("college_id", me.optString("college_id"))
				.put("class_id", me.optString("class_id")).put("school", title("schools", "school_id", me.optString("school_id")))
				.put("college", title("colleges", "college_id", me.optString("college_id")))
				.put("class", title("classes", "class_id", me.optString("class_id")));
	}
}
