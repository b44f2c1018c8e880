/*
 * Part of the stand-in server (see stubserver.Server): class groups, their members (the users whose
 * class_id it is) and their albums (albums with a cg_id, photos in photos); the schools, colleges
 * and classes to browse; a member renames the class or gives it a logo.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Call;
import stubserver.Store;

public class Squad {

	/** The caller's class: id, title, year, college, school and logo. */
	public static Object getSquad(Call c) throws Exception {
		JSONObject me = c.me();
		JSONObject cls = me == null ? null : Store.find("classes", "class_id", me.optString("class_id"));
		if (cls == null) {
			return "";
		}
		JSONObject college = Store.find("colleges", "college_id", cls.getString("college_id"));
		JSONObject school = Store.find("schools", "school_id", cls.getString("school_id"));
		return new JSONObject().put("id", cls.getString("class_id")).put("class", cls.getString("title")).put("year", cls.getString("year"))
				.put("college", college.getString("title")).put("school", school.getString("title")).put("logo", cls.optString("logo"));
	}

	/** The members of class cg_id: [{uid, uname, userface}]. */
	public static Object usermanagent(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject u : Store.where("users", "class_id", c.p("cg_id") == null ? "" : c.p("cg_id").trim())) {
			out.put(new JSONObject().put("uid", u.getString("uid")).put("uname", u.optString("uname")).put("userface", u.optString("avatar_middle")));
		}
		return out;
	}

	/** The albums of class cg_id, a page of them. */
	public static Object squad_album(Call c) throws Exception {
		return albums("cg_id", c.p("cg_id"), c);
	}

	/** A class album's photos, a page of them. */
	public static Object album_photo(Call c) throws Exception {
		return photos("cg_id", c);
	}

	public static Object photo(Call c) throws Exception {
		return photo("cg_id", c, 0);
	}

	public static Object pre_photo(Call c) throws Exception {
		return photo("cg_id", c, -1);
	}

	public static Object next_photo(Call c) throws Exception {
		return photo("cg_id", c, 1);
	}

	/** An album titled title in class cg_id, made by a member: its id, or "0". */
	public static Object create_album(Call c) throws Exception {
		JSONObject me = c.me();
		boolean member = me != null && c.p("cg_id") != null && c.p("cg_id").equals(me.optString("class_id"));
		return createAlbum("cg_id", c.p("cg_id"), member, c);
	}

	/** [{id, name, coverImagePath, photoCount}] of the albums whose key (cg_id or assn_id) is owner, oldest first. */
	static JSONArray albums(String key, String owner, Call c) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray page = WeiboStatuses.page(Store.where("albums", key, owner == null ? "" : owner.trim()), c);
		for (int i = 0; i < page.length(); i++) {
			JSONObject album = page.getJSONObject(i);
			List<JSONObject> photos = Store.where("photos", "album_id", album.getString("id"));
			out.put(new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"))
					.put("coverImagePath", photos.isEmpty() ? "" : photos.get(0).getString("savepath"))
					.put("photoCount", String.valueOf(photos.size())));
		}
		return out;
	}

	/** The album album_id if its key (cg_id or assn_id) is set, else null. */
	private static JSONObject album(String key, String id) throws Exception {
		JSONObject album = Store.find("albums", "id", id == null ? "" : id.trim());
		return album != null && album.has(key) ? album : null;
	}

	/** [{id, name, savepath}] of album_id's photos in the order they were added, a page of them. */
	static JSONArray photos(String key, Call c) throws Exception {
		JSONObject album = album(key, c.p("album_id"));
		JSONArray out = new JSONArray();
		JSONArray page = WeiboStatuses.page(album == null ? new ArrayList<JSONObject>() : Store.where("photos", "album_id", album.getString("id")), c);
		for (int i = 0; i < page.length(); i++) {
			JSONObject p = page.getJSONObject(i);
			out.put(new JSONObject().put("id", p.getString("id")).put("name", p.optString("name")).put("savepath", p.getString("savepath")));
		}
		return out;
	}

	/** Photo photo_id (step 0), or the one before (-1) or after (1) it in its album: {id, name, savepath}, or "" when there is none. */
	static Object photo(String key, Call c, int step) throws Exception {
		JSONObject p = Store.find("photos", "id", c.p("photo_id") == null ? "" : c.p("photo_id").trim());
		if (p == null || album(key, p.getString("album_id")) == null) {
			return "";
		}
		List<JSONObject> photos = Store.where("photos", "album_id", p.getString("album_id"));
		int at = photos.indexOf(p) + step;
		if (at < 0 || at >= photos.size()) {
			return "";
		}
		JSONObject shown = photos.get(at);
		return new JSONObject().put("id", shown.getString("id")).put("name", shown.optString("name")).put("savepath", shown.getString("savepath"));
	}

	/** A new album titled title under key = owner when the caller may add one: its id, or "0". */
	static Object createAlbum(String key, String owner, boolean allowed, Call c) throws Exception {
		String title = c.p("title") == null ? "" : c.p("title").trim();
		if (!allowed || title.isEmpty()) {
			return "0";
		}
		JSONObject album = new JSONObject().put("name", title).put(key, owner.trim()).put("uid", c.uid()).put("ctime", Store.now());
		return Store.insert("albums", "id", album).getString("id");
	}

	/** Every school with its colleges: [{title, college: [{title, college_id}]}]. */
	public static Object getSchoolAndCollege(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject school : Store.rows("schools")) {
			JSONArray colleges = new JSONArray();
			for (JSONObject college : Store.where("colleges", "school_id", school.getString("school_id"))) {
				colleges.put(new JSONObject().put("title", college.getString("title")).put("college_id", college.getString("college_id")));
			}
			out.put(new JSONObject().put("title", school.getString("title")).put("college", colleges));
		}
		return out;
	}

	/** The classes of college college_id by year, the latest year first: [{year, classes: [{title, class_id}]}]. */
	public static Object getClassByCollege(Call c) throws Exception {
		Map<String, JSONArray> years = new TreeMap<String, JSONArray>(Collections.reverseOrder());
		for (JSONObject cls : Store.where("classes", "college_id", c.p("college_id") == null ? "" : c.p("college_id").trim())) {
			years.computeIfAbsent(cls.getString("year"), y -> new JSONArray())
					.put(new JSONObject().put("title", cls.getString("title")).put("class_id", cls.getString("class_id")));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> year : years.entrySet()) {
			out.put(new JSONObject().put("year", year.getKey()).put("classes", year.getValue()));
		}
		return out;
	}

	/** Class classgroup_id when the caller is in it, else null. */
	private static JSONObject mine(Call c) throws Exception {
		JSONObject me = c.me();
		String id = c.p("classgroup_id") == null ? "" : c.p("classgroup_id").trim();
		return me != null && id.equals(me.optString("class_id")) ? Store.find("classes", "class_id", id) : null;
	}

	/** A member renames the class: "1", else "0". */
	public static Object dosquad(Call c) throws Exception {
		JSONObject cls = mine(c);
		if (cls == null || c.p("name") == null || c.p("name").trim().isEmpty()) {
			return "0";
		}
		cls.put("title", c.p("name").trim());
		return "1";
	}

	/** A member makes the uploaded picture a_id the class's logo: "1", else "0". */
	public static Object doSquadLogo(Call c) throws Exception {
		JSONObject cls = mine(c);
		String logo = logo(c.p("a_id"));
		if (cls == null || logo == null) {
			return "0";
		}
		cls.put("logo", logo);
		return "1";
	}

	/** The path on the site of the picture uploaded as attach_id, as logos are kept, or null. */
	static String logo(String attachId) throws Exception {
		JSONObject a = Store.find("attachs", "attach_id", attachId == null ? "" : attachId.trim());
		return a == null ? null : a.getString("url").substring(Store.SITE.length() + 1);
	}
}
