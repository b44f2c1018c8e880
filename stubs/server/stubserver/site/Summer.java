/*
 * Part of the stand-in server (see stubserver.Server): summer practice. The pickers list schools and
 * colleges (the certification tables) and teams (table summer_teams); summer blogs are the rows of
 * blogs with is_summer "1", summer albums the rows of albums with is_summer "1" (see Photo). A
 * search matches the writer's or owner's school, college and real name.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Summer {

	/** Every school, as {"<school_id>":"<title>"}. */
	public static Object getSchool(Call c) throws Exception {
		JSONObject out = new JSONObject();
		for (JSONObject school : Store.rows("schools")) {
			out.put(school.getString("school_id"), school.getString("title"));
		}
		return out;
	}

	/** The colleges of school_id, as [{title, college_id}]; none answers blank. */
	public static Object getCollege(Call c) throws Exception {
		JSONArray list = (JSONArray) Certific.getCollege(c);
		return list.length() == 0 ? "" : list;
	}

	public static Object getTeams(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject team : Store.rows("summer_teams")) {
			list.put(new JSONObject().put("team_id", team.getString("team_id")).put("team_name", team.getString("team_name")));
		}
		return list.length() == 0 ? "" : list;
	}

	/** Every summer blog, newest first, count a page. */
	public static Object getAllBlogs(Call c) throws Exception {
		return blogs(WeiboStatuses.page(summer("blogs", null, null, null), c));
	}

	/** The summer blogs of uid, newest first. */
	public static Object getMyBlogs(Call c) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject blog : summer("blogs", null, null, null)) {
			if (blog.getString("uid").equals(c.p("uid"))) {
				mine.add(blog);
			}
		}
		return blogs(new JSONArray(mine));
	}

	/** The summer blogs whose writers are of school and college_id (a blank one matches all). */
	public static Object searchBlog(Call c) throws Exception {
		return blogs(new JSONArray(summer("blogs", c.p("school"), c.p("college_id"), null)));
	}

	/** One summer blog; each read counts. */
	public static Object getBlogInfo(Call c) throws Exception {
		JSONObject blog = Store.find("blogs", "id", c.p("blog_id"));
		if (blog == null || !"1".equals(blog.optString("is_summer"))) {
			return "";
		}
		blog.put("readCount", String.valueOf(blog.getInt("readCount") + 1));
		return new JSONObject().put("title", blog.getString("title")).put("category_title", blog.optString("category_title"))
				.put("content", blog.getString("content")).put("cTime", blog.getString("cTime")).put("readCount", blog.getString("readCount"));
	}

	/** The summer albums of uid, or else those whose owners are of school_id, college_id and realname. */
	public static Object searchAlbum(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject album : summer("albums", c.p("school_id"), c.p("college_id"), c.p("realname"))) {
			if (c.p("uid") == null || album.getString("uid").equals(c.p("uid"))) {
				out.put(Photo.row(album));
			}
		}
		return out;
	}

	/** The summer rows of a table, newest first, whose users match each given school, college and real name. */
	private static List<JSONObject> summer(String table, String school, String college, String realname) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : Store.where(table, "is_summer", "1")) {
			JSONObject user = Store.user(row.getString("uid"));
			if (matches(school, user.optString("school_id")) && matches(college, user.optString("college_id"))
					&& (blank(realname) || user.optString("name").contains(realname.trim()))) {
				found.add(row);
			}
		}
		Collections.reverse(found);
		return found;
	}

	private static boolean matches(String wanted, String value) {
		return blank(wanted) || wanted.equals(value);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Blogs as the summer lists read them; none answers blank. */
	private static Object blogs(JSONArray rows) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject blog = rows.getJSONObject(i);
			out.put(new JSONObject().put("id", blog.getString("id")).put("title", blog.getString("title")).put("uid", blog.getString("uid"))
					.put("content", blog.getString("content")).put("cTime", blog.getString("cTime")).put("cover", "")
					.put("readCount", blog.getString("readCount")));
		}
		return out.length() == 0 ? "" : out;
	}
}
