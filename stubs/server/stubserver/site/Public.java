/*
 * Part of the stand-in server (see stubserver.Server): the calls made before log-in.
 */
package stubserver.site;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Public {

	private static final Random random = new Random();

	public static Object getAndroidVersion(Call c) throws Exception {
		JSONObject v = Store.rows("version").get(0);
		return new JSONObject().put("version", v.getString("version")).put("name", v.getString("name"));
	}

	/** The SMS gateway is not rebuilt: a code "sent" to a phone is kept in the table outbox. */
	static void sms(String mobile) throws Exception {
		String code = String.format("%06d", random.nextInt(1000000));
		Store.table("outbox").put(new JSONObject().put("mobile", mobile).put("code", code).put("time", Store.now()));
	}

	/** Whether the code is the last one sent to the phone. */
	static boolean smsOk(String mobile, String code) throws Exception {
		List<JSONObject> sent = Store.where("outbox", "mobile", mobile);
		return mobile != null && code != null && !sent.isEmpty() && sent.get(sent.size() - 1).getString("code").equals(code.trim());
	}

	/** A phone whose code was proved may finish the step that follows, once. */
	private static void prove(String mobile) throws Exception {
		Store.table("proved").put(new JSONObject().put("mobile", mobile));
	}

	private static boolean proved(String mobile) throws Exception {
		JSONObject row = Store.find("proved", "mobile", mobile);
		if (row == null) {
			return false;
		}
		Store.delete("proved", row);
		return true;
	}

	/** Another user than uid who holds the key's value. */
	static JSONObject other(String key, String value, String uid) throws Exception {
		for (JSONObject u : Store.where("users", key, value)) {
			if (!u.getString("uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	/** Activation of a school-created account: ID card, name and phone; sends the code. */
	public static Object activation1(Call c) throws Exception {
		JSONObject u = Store.find("users", "id_card", c.p("id_card"));
		JSONObject reply = new JSONObject();
		if (u == null) {
			return reply.put("status", "4");
		} else if (!u.optString("password").isEmpty()) {
			return reply.put("status", "0");
		} else if (!u.optString("name").equals(c.p("name"))) {
			return reply.put("status", "5");
		} else if (other("mobile", c.p("mobile"), u.getString("uid")) != null) {
			return reply.put("status", "3");
		}
		sms(c.p("mobile"));
		return reply.put("status", "1").put("userid", u.getString("uid"));
	}

	public static Object activation2(Call c) throws Exception {
		JSONObject u = Store.user(c.p("userid"));
		if (u == null || !smsOk(c.p("mobile"), c.p("yzm"))) {
			return new JSONObject().put("status", "0");
		}
		prove(c.p("mobile"));
		return new JSONObject().put("status", "1");
	}

	/** Sets nickname, password and phone of the account whose code was proved. */
	public static Object activation3(Call c) throws Exception {
		JSONObject u = Store.user(c.p("userid"));
		if (u == null || other("uname", c.p("uname"), u.getString("uid")) != null) {
			return new JSONObject().put("status", "0").put("message", "昵称已被使用");
		}
		if (!proved(c.p("mobile"))) {
			return new JSONObject().put("status", "0").put("message", "请先验证手机号码");
		}
		u.put("uname", c.p("uname")).put("password", c.p("pwd")).put("mobile", c.p("mobile"));
		return new JSONObject().put("status", "1");
	}

	/** Registration step 1: sends a code to a phone no account holds. */
	public static Object getSmsStep1(Call c) throws Exception {
		if (Store.find("users", "mobile", c.p("mobile")) != null) {
			return new JSONObject().put("status", "0").put("message", "该手机号已经注册");
		}
		sms(c.p("mobile"));
		return new JSONObject().put("status", "1").put("message", "验证码已发送，请查收");
	}

	public static Object step2(Call c) throws Exception {
		if (!smsOk(c.p("mobile"), c.p("yzm"))) {
			return new JSONObject().put("status", "0").put("message", "验证码错误");
		}
		prove(c.p("mobile"));
		return new JSONObject().put("status", "1").put("message", "验证成功");
	}

	/** Registration step 3: the account of the proved phone, sex "1" 男 / "2" 女. */
	public static Object step3(Call c) throws Exception {
		String mobile = c.p("mobile");
		if (Store.find("users", "uname", c.p("username")) != null) {
			return new JSONObject().put("status", "0").put("message", "昵称已被使用");
		}
		if (Store.find("users", "mobile", mobile) != null || !proved(mobile)) {
			return new JSONObject().put("status", "0").put("message", "请先验证手机号码");
		}
		JSONObject u = new JSONObject().put("uname", c.p("username")).put("mobile", mobile).put("email", "")
				.put("password", c.p("password")).put("sex", "2".equals(c.p("sex")) ? "女" : "男")
				.put("avatar_small", "").put("avatar_middle", "").put("avatar_big", "").put("avatar_tiny", "");
		Store.insert("users", "uid", u);
		return new JSONObject().put("status", "1").put("message", "注册成功");
	}

	/** Password recovery: sends a code to the account's phone. */
	public static Object getPwdByMobile(Call c) throws Exception {
		JSONObject u = Store.find("users", "mobile", c.p("mobile"));
		if (u == null || u.optString("password").isEmpty()) {
			return new JSONObject().put("status", "0");
		}
		sms(c.p("mobile"));
		return new JSONObject().put("status", "1").put("userid", u.getString("uid"));
	}

	/** A right code answers status "2". */
	public static Object provingYzm(Call c) throws Exception {
		JSONObject u = Store.user(c.p("userid"));
		if (u == null || !smsOk(u.optString("mobile"), c.p("yzm"))) {
			return new JSONObject().put("status", "0");
		}
		prove(u.getString("mobile"));
		return new JSONObject().put("status", "2");
	}

	public static Object alterPwdBySMS(Call c) throws Exception {
		JSONObject u = Store.user(c.p("userid"));
		String pwd = c.p("pwd");
		if (u == null || pwd == null || pwd.isEmpty() || !pwd.equals(c.p("repwd")) || !proved(u.optString("mobile"))) {
			return new JSONObject().put("status", "0");
		}
		u.put("password", pwd);
		return new JSONObject().put("status", "1");
	}
}
