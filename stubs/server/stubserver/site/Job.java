/*
 * Part of the stand-in server (see stubserver.Server): jobs, applying, the résumé and start-up news.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Job {

	private static final String[] RESUME_FIELDS = { "fullname", "sex", "birthdate", "mobile", "email", "birthplace", "nature",
			"district", "experience", "wage", "trade", "residence" };
	private static final String[] RESUME_TEXTS = { "specialty", "education", "workExperience", "trainingExperience" };

	/** Position categories with their job counts, the most jobs first. */
	public static Object getHotJob(Call c) throws Exception {
		List<JSONObject> cats = new ArrayList<>();
		for (JSONObject cat : Store.rows("job_categories")) {
			cats.add(new JSONObject().put("id", cat.getString("id")).put("categoryname", cat.getString("categoryname"))
					.put("CatCount", String.valueOf(Store.where("jobs", "category", cat.getString("id")).size())));
		}
		cats.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("CatCount")));
		return new JSONArray(cats.subList(0, Math.min(cats.size(), c.p("count") == null ? cats.size() : c.i("count"))));
	}

	/** Jobs by nature, category, city and trade (each only when sent), the newest first. */
	public static Object jobList(Call c) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject job : Store.rows("jobs")) {
			if ((c.p("nature") == null || c.p("nature").equals(job.getString("nature")))
					&& (c.p("category") == null || c.p("category").isEmpty() || c.p("category").equals(job.getString("category")))
					&& (c.p("city") == null || within(job.getString("district"), c.p("city")))
					&& (c.p("trade") == null || c.p("trade").isEmpty() || c.p("trade").equals(job.getString("trade")))) {
				found.add(new JSONObject().put("jobs_id", job.getString("jobs_id")).put("jobs_name", job.getString("jobs_name"))
						.put("company_name", job.getString("company_name")).put("district_cn", districtCn(job.getString("district")))
						.put("ctime", job.getString("ctime")));
			}
		}
		found.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("ctime")));
		return new JSONArray(found);
	}

	/** One job, with whether the caller has applied to it. */
	public static Object jobData(Call c) throws Exception {
		JSONObject job = Store.find("jobs", "jobs_id", c.p("job_id"));
		if (job == null) {
			return new JSONObject();
		}
		JSONObject view = new JSONObject(job.toString());
		JSONObject cat = Store.find("job_categories", "id", job.getString("category"));
		view.put("category_cn", cat == null ? "" : cat.getString("categoryname"));
		view.put("district_cn", districtCn(job.getString("district")));
		view.put("is_apply", applied(c.uid(), job.getString("jobs_id")) ? "1" : "0");
		return view;
	}

	public static Object aplyJob(Call c) throws Exception {
		JSONObject job = Store.find("jobs", "jobs_id", c.p("job_id"));
		if (job == null || c.uid() == null) {
			return status("0", "该职位不存在");
		}
		if (applied(c.uid(), job.getString("jobs_id"))) {
			return status("0", "您已经申请过该职位");
		}
		Store.insert("job_applies", "apply_id", new JSONObject().put("uid", c.uid()).put("job_id", job.getString("jobs_id"))
				.put("ctime", Store.now()));
		return status("1", "申请成功");
	}

	/** The industries (a résumé's trade). */
	public static Object trade(Call c) throws Exception {
		return Store.table("job_trades");
	}

	/** The position categories, as getHotJob names them. */
	public static Object position_category(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject cat : Store.rows("job_categories")) {
			list.put(new JSONObject().put("id", cat.getString("id")).put("categoryname", cat.getString("categoryname")));
		}
		return list;
	}

	/** The caller's résumé, with the names of the ids it holds. */
	public static Object get_resume_info(Call c) throws Exception {
		JSONObject resume = Store.find("resumes", "uid", c.uid());
		if (resume == null) {
			return new JSONObject();
		}
		JSONObject view = new JSONObject(resume.toString());
		for (String kind : new String[] { "experience", "wage", "nature" }) {
			for (JSONObject d : Store.where("job_dict", "kind", kind)) {
				if (d.getString("id").equals(resume.optString(kind))) {
					view.put(kind + "_cn", d.getString("name"));
				}
			}
		}
		JSONObject area = region(resume.optString("district"));
		view.put("district_cn", area.optString("title"));
		JSONObject trade = Store.find("job_trades", "id", resume.optString("trade"));
		view.put("trade_cn", trade == null ? "" : trade.getString("name"));
		return view;
	}

	public static Object doSaveMyInfo(Call c) throws Exception {
		if (c.uid() == null) {
			return status("0", "请先登录");
		}
		JSONObject resume = resume(c.uid());
		for (String key : RESUME_FIELDS) {
			if (c.p(key) != null) {
				resume.put(key, c.p(key));
			}
		}
		return status("1", "保存成功");
	}

	/** Saves one text section of the résumé (key names it). */
	public static Object edit_resume(Call c) throws Exception {
		if (c.uid() == null || !List.of(RESUME_TEXTS).contains(c.p("key"))) {
			return status("0", "保存失败");
		}
		resume(c.uid()).put(c.p("key"), c.p("content"));
		return status("1", "保存成功");
	}

	/** Start-up news of one type (106 创业咨询, 107 创业动态, 108 成功故事), the newest first. */
	public static Object getNewsList(Call c) throws Exception {
		List<JSONObject> news = Store.where("job_news", "type", c.p("type"));
		news.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("ctime")));
		return new JSONArray(news);
	}

	private static boolean applied(String uid, String jobId) throws Exception {
		for (JSONObject a : Store.where("job_applies", "uid", uid)) {
			if (a.getString("job_id").equals(jobId)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject resume(String uid) throws Exception {
		JSONObject resume = Store.find("resumes", "uid", uid);
		if (resume == null) {
			resume = new JSONObject().put("uid", uid);
			Store.table("resumes").put(resume);
		}
		return resume;
	}

	/** Whether the area is the given one or lies inside it. */
	private static boolean within(String area, String outer) throws Exception {
		for (JSONObject r = region(area); r.has("area_id"); r = region(r.getString("pid"))) {
			if (r.getString("area_id").equals(outer)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject region(String id) throws Exception {
		JSONObject r = Store.find("regions", "area_id", id);
		return r == null ? new JSONObject() : r;
	}

	/** "宁波市鄞州区" for a county, the title alone for a city or province. */
	private static String districtCn(String id) throws Exception {
		JSONObject r = region(id);
		JSONObject parent = region(r.optString("pid"));
		return (parent.has("pid") && !"0".equals(parent.optString("pid")) ? parent.getString("title") : "") + r.optString("title");
	}

	private static JSONObject status(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
