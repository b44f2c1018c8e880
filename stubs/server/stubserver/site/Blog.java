/*
 * Part of the stand-in server (see stubserver.Server): blogs (table blogs), with who may read each
 * (pritave: 0 everyone, 2 fans, 4 the writer) and how often each was read. Times are unix seconds.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Blog {

	/** The blogs of uid, newest first, ten a page. */
	public static Object getMyBlogs(Call c) throws Exception {
		List<JSONObject> blogs = Store.where("blogs", "uid", c.p("uid"));
		Collections.reverse(blogs);
		int from = Math.max(c.i("page") - 1, 0) * 10;
		JSONArray out = new JSONArray();
		for (int i = from; i < blogs.size() && i < from + 10; i++) {
			JSONObject blog = blogs.get(i);
			out.put(new JSONObject().put("id", blog.getString("id")).put("title", blog.getString("title"))
					.put("content", blog.getString("content")).put("cover", JSONObject.NULL).put("cTime", blog.getString("cTime")));
		}
		return out;
	}

	/** One blog, with its writer's name; each read counts. */
	public static Object getBlogInfo2(Call c) throws Exception {
		JSONObject blog = Store.find("blogs", "id", c.p("blog_id"));
		if (blog == null) {
			return "";
		}
		blog.put("readCount", String.valueOf(blog.getInt("readCount") + 1));
		return new JSONObject().put("title", blog.getString("title")).put("content", blog.getString("content"))
				.put("name", Store.user(blog.getString("uid")).optString("uname")).put("readCount", blog.getString("readCount"))
				.put("cTime", blog.getString("cTime"));
	}

	/** A new blog by the caller. */
	public static Object blogAdd(Call c) throws Exception {
		if (c.me() == null || c.p("title") == null || c.p("title").trim().isEmpty()) {
			return new JSONObject().put("message", "发表失败");
		}
		Store.insert("blogs", "id", new JSONObject().put("uid", c.uid()).put("title", c.p("title"))
				.put("content", c.p("content") == null ? "" : c.p("content")).put("category", c.p("category"))
				.put("pritave", c.p("pritave")).put("readCount", "0").put("cTime", String.valueOf(System.currentTimeMillis() / 1000)));
		return new JSONObject().put("message", "发表成功");
	}
}
