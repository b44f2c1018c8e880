/*
 * Part of the stand-in server (see stubserver.Server): clubs (assns), their members and applicants
 * (assn_members: state "1" a member, "2" an applicant; role "1" a member, "2" a manager) and their
 * albums (albums with an assn_id, photos in photos). Groups are kept here too (see Org), marked org
 * "1", and left out of the club lists.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Assn {

	/** The row of uid in club assnId, in either state, or null. */
	static JSONObject row(String assnId, String uid) throws Exception {
		for (JSONObject m : Store.where("assn_members", "assn_id", assnId == null ? "" : assnId.trim())) {
			if (m.getString("uid").equals(uid)) {
				return m;
			}
		}
		return null;
	}

	/** The row of uid as a member of club assnId, or null. */
	static JSONObject member(String assnId, String uid) throws Exception {
		JSONObject m = row(assnId, uid);
		return m != null && "1".equals(m.getString("state")) ? m : null;
	}

	/** Club assn_id: title, notice (affiche), logo, and the caller's role (null when not a member). */
	public static Object getAssn(Call c) throws Exception {
		JSONObject assn = Store.find("assns", "assn_id", c.p("assn_id") == null ? "" : c.p("assn_id").trim());
		if (assn == null) {
			return "";
		}
		JSONObject m = member(assn.getString("assn_id"), c.uid());
		return new JSONObject().put("title", assn.getString("title")).put("affiche", assn.optString("affiche"))
				.put("logo", assn.optString("logo")).put("is_role", m == null ? JSONObject.NULL : m.getString("role"));
	}

	/** The number of members of a club. */
	static int count(String assnId) throws Exception {
		int n = 0;
		for (JSONObject m : Store.where("assn_members", "assn_id", assnId)) {
			n += "1".equals(m.getString("state")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The clubs of school school_id, or of the caller's school when none is sent: [{id, title, count,
	 * tag, logo, affiche}], affiche the caller's state in the club ("0" none, "1" a member, "2" applied).
	 */
	public static Object getAssnBySchool(Call c) throws Exception {
		JSONArray out = new JSONArray();
		String school = c.p("school_id") != null ? c.p("school_id").trim() : c.me() != null ? c.me().optString("school_id") : "";
		for (JSONObject a : Store.where("assns", "school_id", school)) {
			if (!"1".equals(a.optString("org"))) {
				JSONObject m = row(a.getString("assn_id"), c.uid());
				out.put(new JSONObject().put("id", a.getString("assn_id")).put("title", a.getString("title"))
						.put("count", String.valueOf(count(a.getString("assn_id")))).put("tag", a.optString("tag")).put("logo", a.optString("logo"))
						.put("affiche", m == null ? "0" : m.getString("state")));
			}
		}
		return out;
	}

	/** The clubs the caller is a member of: [{assn_id, assnname, count, affiche, logo}]. */
	public static Object getAssnMe(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : Store.where("assn_members", "uid", c.uid() == null ? "" : c.uid())) {
			JSONObject a = Store.find("assns", "assn_id", m.getString("assn_id"));
			if ("1".equals(m.getString("state")) && a != null && !"1".equals(a.optString("org"))) {
				out.put(new JSONObject().put("assn_id", a.getString("assn_id")).put("assnname", a.getString("title"))
						.put("count", String.valueOf(count(a.getString("assn_id")))).put("affiche", a.optString("affiche")).put("logo", a.optString("logo")));
			}
		}
		return out;
	}

	/** The members (status 1) or applicants (2) of club assn_id: [{uid, username, userface}]. */
	public static Object getUserByAssn(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : Store.where("assn_members", "assn_id", c.p("assn_id") == null ? "" : c.p("assn_id").trim())) {
			if (m.getString("state").equals(c.p("status"))) {
				JSONObject u = Store.user(m.getString("uid"));
				out.put(new JSONObject().put("uid", u.getString("uid")).put("username", u.optString("uname")).put("userface", u.optString("avatar_middle")));
			}
		}
		return out;
	}

	/** A manager of club assn_id takes applicant user_id in. */
	public static Object addUser(Call c) throws Exception {
		JSONObject m = applicant(c);
		if (m == null) {
			return "0";
		}
		m.put("state", "1").put("role", "1");
		return new JSONObject().put("status", "1").put("info", "已通过");
	}

	/** A manager of club assn_id turns applicant user_id down. */
	public static Object rejectUser(Call c) throws Exception {
		JSONObject m = applicant(c);
		if (m == null) {
			return "0";
		}
		Store.delete("assn_members", m);
		return new JSONObject().put("status", "1").put("info", "已拒绝");
	}

	/** The application of user_id to club assn_id when the caller manages the club, else null. */
	private static JSONObject applicant(Call c) throws Exception {
		JSONObject manager = member(c.p("assn_id"), c.uid());
		JSONObject m = row(c.p("assn_id"), c.p("user_id"));
		return manager != null && "2".equals(manager.getString("role")) && m != null && "2".equals(m.getString("state")) ? m : null;
	}

	/** The albums of club assn_id, a page of them. */
	public static Object assn_album(Call c) throws Exception {
		return Squad.albums("assn_id", c.p("assn_id"), c);
	}

	/** A club album's photos, a page of them. */
	public static Object album_photo(Call c) throws Exception {
		return Squad.photos("assn_id", c);
	}

	public static Object photo(Call c) throws Exception {
		return Squad.photo("assn_id", c, 0);
	}

	public static Object pre_photo(Call c) throws Exception {
		return Squad.photo("assn_id", c, -1);
	}

	public static Object next_photo(Call c) throws Exception {
		return Squad.photo("assn_id", c, 1);
	}

	/** An album titled title in club assn_id, made by a member: its id, or "0". */
	public static Object create_album(Call c) throws Exception {
		return Squad.createAlbum("assn_id", c.p("assn_id"), member(c.p("assn_id"), c.uid()) != null, c);
	}

	/** The club assn_id when the caller manages it, else null. */
	private static JSONObject managed(Call c) throws Exception {
		JSONObject m = member(c.p("assn_id"), c.uid());
		return m != null && "2".equals(m.getString("role")) ? Store.find("assns", "assn_id", m.getString("assn_id")) : null;
	}

	/** A manager renames the club: "1", else "0". */
	public static Object updateAssnName(Call c) throws Exception {
		JSONObject assn = managed(c);
		if (assn == null || c.p("title") == null || c.p("title").trim().isEmpty()) {
			return "0";
		}
		assn.put("title", c.p("title").trim());
		return "1";
	}

	/** A manager changes the club's notice: "1", else "0". */
	public static Object updateAssnAffiche(Call c) throws Exception {
		JSONObject assn = managed(c);
		if (assn == null || c.p("affiche") == null || c.p("affiche").trim().isEmpty()) {
			return "0";
		}
		assn.put("affiche", c.p("affiche").trim());
		return "1";
	}

	/** The caller applies to join club assn_id with a reason; an applicant until a manager decides. */
	public static Object applyUser(Call c) throws Exception {
		JSONObject assn = Store.find("assns", "assn_id", c.p("assn_id") == null ? "" : c.p("assn_id").trim());
		if (c.me() == null || assn == null || row(assn.getString("assn_id"), c.uid()) != null) {
			return new JSONObject().put("status", "0").put("info", "申请失败");
		}
		Store.table("assn_members").put(new JSONObject().put("assn_id", assn.getString("assn_id")).put("uid", c.uid()).put("state", "2")
				.put("role", "1").put("reason", c.p("reason")).put("ctime", Store.now()));
		return new JSONObject().put("status", "1").put("info", "申请已提交");
	}

	/** A manager makes the uploaded picture a_id the club's logo. */
	public static Object doAssnLogo(Call c) throws Exception {
		JSONObject assn = managed(c);
		String logo = Squad.logo(c.p("a_id"));
		if (assn == null || logo == null) {
			return new JSONObject().put("status", "0").put("info", "上传失败");
		}
		assn.put("logo", logo);
		return new JSONObject().put("status", "1").put("info", "上传成功");
	}
}
