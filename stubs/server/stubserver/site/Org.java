/*
 * Part of the stand-in server (see stubserver.Server): groups. A group is kept as a club, a row of
 * assns marked org "1" (with its tag, kind, outward and content), its members and applicants in
 * assn_members, since the app takes applicants in, lists albums and posts to a group through the
 * club calls with the group's id.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import stubserver.Call;
import stubserver.Store;

public class Org {

	/** Group org_id, or null. */
	private static JSONObject org(String id) throws Exception {
		JSONObject org = Store.find("assns", "assn_id", id == null ? "" : id.trim());
		return org != null && "1".equals(org.optString("org")) ? org : null;
	}

	/**
	 * The groups of the caller's school, those whose title holds word when one is sent:
	 * [{id, title, count, tag, content, logo, is_join}] (is_join "0" none, "1" a member, "2" applied);
	 * a search that finds none answers {status, message}.
	 */
	public static Object getOrgBySchool(Call c) throws Exception {
		JSONObject me = c.me();
		String word = c.p("word") == null ? "" : c.p("word").trim();
		JSONArray out = new JSONArray();
		for (JSONObject o : Store.where("assns", "org", "1")) {
			if (me != null && o.optString("school_id").equals(me.optString("school_id")) && o.getString("title").contains(word)) {
				JSONObject m = Assn.row(o.getString("assn_id"), me.getString("uid"));
				out.put(new JSONObject().put("id", o.getString("assn_id")).put("title", o.getString("title"))
						.put("count", String.valueOf(Assn.count(o.getString("assn_id")))).put("tag", o.optString("tag"))
						.put("content", o.optString("content")).put("logo", o.optString("logo")).put("is_join", m == null ? "0" : m.getString("state")));
			}
		}
		if (c.p("word") != null && out.length() == 0) {
			return new JSONObject().put("status", "0").put("message", "没有找到相关群组");
		}
		return out;
	}

	/** Group org_id: title, its content as the notice (affiche), logo, and the caller's role (null when not a member). */
	public static Object getOrg(Call c) throws Exception {
		JSONObject org = org(c.p("org_id"));
		if (org == null) {
			return "";
		}
		JSONObject m = Assn.member(org.getString("assn_id"), c.uid());
		return new JSONObject().put("title", org.getString("title")).put("affiche", org.optString("content"))
				.put("logo", org.optString("logo")).put("is_role", m == null ? JSONObject.NULL : m.getString("role"));
	}

	/** The members (status 1) or applicants (2) of group org_id: [{uid, username, userface}]. */
	public static Object getUserByOrg(Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject org = org(c.p("org_id"));
		for (JSONObject m : org == null ? new ArrayList<JSONObject>() : Store.where("assn_members", "assn_id", org.getString("assn_id"))) {
			if (m.getString("state").equals(c.p("status"))) {
				JSONObject u = Store.user(m.getString("uid"));
				out.put(new JSONObject().put("uid", u.getString("uid")).put("username", u.optString("uname")).put("userface", u.optString("avatar_middle")));
			}
		}
		return out;
	}

	/** An application of the caller to join group org_id, with its reason: an applicant until a manager takes it in. */
	public static Object applyUser(Call c) throws Exception {
		JSONObject org = org(c.p("org_id"));
		if (c.me() == null || org == null) {
			return new JSONObject().put("status", "0").put("message", "申请失败");
		} else if (Assn.row(org.getString("assn_id"), c.uid()) != null) {
			return new JSONObject().put("status", "0").put("message", "您已申请过该群组");
		}
		Store.table("assn_members").put(new JSONObject().put("assn_id", org.getString("assn_id")).put("uid", c.uid()).put("state", "2")
				.put("role", "1").put("reason", c.p("reason")).put("ctime", Store.now()));
		return new JSONObject().put("status", "1").put("message", "申请已提交，请等待审核");
	}

	/** A new group of the caller's school, the caller its manager: {error "0", message}, or error "1". */
	public static Object creatOrg(Call c) throws Exception {
		JSONObject me = c.me();
		String title = c.p("title") == null ? "" : c.p("title").trim();
		if (me == null || title.isEmpty()) {
			return new JSONObject().put("error", "1").put("message", "创建失败");
		}
		JSONObject org = Store.insert("assns", "assn_id", new JSONObject().put("org", "1").put("title", title).put("tag", c.p("tag"))
				.put("type", c.p("type")).put("outward", c.p("outward")).put("content", c.p("content")).put("logo", "")
				.put("school_id", me.optString("school_id")).put("uid", me.getString("uid")).put("ctime", Store.now()));
		Store.table("assn_members").put(new JSONObject().put("assn_id", org.getString("assn_id")).put("uid", me.getString("uid"))
				.put("state", "1").put("role", "2"));
		return new JSONObject().put("error", "0").put("message", "群组创建成功");
	}
}
