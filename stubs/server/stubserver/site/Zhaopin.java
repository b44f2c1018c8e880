/*
 * Part of the stand-in server (see stubserver.Server): the recruitment résumé, one per user (table
 * zhaopin_resumes), its photo an upload kept in attachs, its district and wage labels from the
 * table zhaopin_dict.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;
import stubserver.Upload;

public class Zhaopin {

	private static final String[] FIELDS = { "fullname", "sex", "birthdate", "edu_cn", "mobile", "residence", "arr_time", "cadre",
			"introduce", "impression", "trade", "trade_cn", "district", "wage" };

	/** Keeps the uploaded photo and answers its attach id. */
	public static Object upload_avatar_img(Call c) throws Exception {
		Upload file = c.files.isEmpty() ? null : c.files.values().iterator().next();
		if (c.me() == null || file == null || file.data.length == 0) {
			return new JSONObject().put("result", 0).put("message", "上传失败");
		}
		JSONObject a = Store.insert("attachs", "attach_id", new JSONObject().put("uid", c.uid()).put("name", file.name).put("url", Store.save(file)));
		return new JSONObject().put("result", 1).put("message", "上传成功").put("attach_id", a.getString("attach_id"));
	}

	/** Saves the caller's résumé as sent; a field the app had not set comes as the text "null". */
	public static Object doSave(Call c) throws Exception {
		if (c.me() == null) {
			return new JSONObject().put("status", 0).put("message", "保存失败");
		}
		JSONObject resume = Store.find("zhaopin_resumes", "uid", c.uid());
		if (resume == null) {
			resume = new JSONObject().put("uid", c.uid());
			Store.table("zhaopin_resumes").put(resume);
		}
		for (String key : FIELDS) {
			resume.put(key, value(c, key));
		}
		resume.put("education_cn", entries(c, "edutime", "educon")).put("awards", entries(c, "awtime", "awcon"));
		JSONObject attach = Store.find("attachs", "attach_id", value(c, "pic"));
		if (attach != null && attach.getString("uid").equals(c.uid())) {
			resume.put("pic", attach.getString("url"));
		}
		return new JSONObject().put("status", 1).put("message", "保存成功");
	}

	/** The résumé of uid, with its district and wage labels; none answers blank. */
	public static Object get_resume_info(Call c) throws Exception {
		JSONObject resume = Store.find("zhaopin_resumes", "uid", c.p("uid"));
		if (resume == null) {
			return "";
		}
		return new JSONObject(resume.toString()).put("district_cn", label("district", resume.getString("district")))
				.put("wage_cn", label("wage", resume.getString("wage")));
	}

	private static String value(Call c, String key) {
		String v = c.p(key);
		return v == null || v.equals("null") ? "" : v;
	}

	/** The four time and content slots sent, in their order, as [{time, content}]. */
	private static JSONArray entries(Call c, String time, String content) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 1; i <= 4; i++) {
			list.put(new JSONObject().put("time", value(c, time + i)).put("content", value(c, content + i)));
		}
		return list;
	}

	private static String label(String kind, String id) throws Exception {
		for (JSONObject d : Store.where("zhaopin_dict", "kind", kind)) {
			if (d.getString("id").equals(id)) {
				return d.getString("name");
			}
		}
		return "";
	}
}
