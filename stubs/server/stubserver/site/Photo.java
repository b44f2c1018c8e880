/*
 * Part of the stand-in server (see stubserver.Server): photo albums (table albums) and their
 * photos (table photos), each photo a picture uploaded by WeiboStatuses.uploadpic (table attachs).
 * Times are unix seconds, as the album screens read them.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;

public class Photo {

	/** The albums of uid (not those of a class or club), each with its photo count and its newest photo as cover. */
	public static Object getAlbumList(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject album : Store.where("albums", "uid", c.p("uid"))) {
			if (album.has("cg_id") || album.has("assn_id")) {
				continue;
			}
			out.put(row(album));
		}
		return out;
	}

	/** An album as the album lists read it. */
	static JSONObject row(JSONObject album) throws Exception {
		List<JSONObject> photos = Store.where("photos", "album_id", album.getString("id"));
		return new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"))
				.put("photoCount", photos.size()).put("cTime", album.getString("cTime")).put("privacy", album.getInt("privacy"))
				.put("coverImagePath", photos.isEmpty() ? "" : photos.get(photos.size() - 1).getString("savepath"));
	}

	/** The photos of album_id: savepath2 the thumbnail, savepath the picture. */
	public static Object getAlbumInfo(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject photo : Store.where("photos", "album_id", c.p("album_id"))) {
			out.put(new JSONObject().put("savepath2", photo.getString("savepath")).put("savepath", photo.getString("savepath"))
					.put("cTime", photo.getString("cTime")));
		}
		return out;
	}

	/** The newest photos of uid, count a page: savepath the thumbnail, savepath2 the picture. */
	public static Object getNewPhoto(Call c) throws Exception {
		List<JSONObject> photos = Store.where("photos", "uid", c.p("uid"));
		Collections.reverse(photos);
		JSONArray page = WeiboStatuses.page(photos, c);
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject photo = page.getJSONObject(i);
			out.put(new JSONObject().put("albumId", photo.getString("album_id")).put("savepath", photo.getString("savepath"))
					.put("savepath2", photo.getString("savepath")));
		}
		return out;
	}

	/** A new album of the caller; is_summer "1" marks a summer practice album. */
	public static Object creatAlbum(Call c) throws Exception {
		if (c.me() == null || c.p("title") == null || c.p("title").trim().isEmpty() || c.i("privacy") < 1 || c.i("privacy") > 4) {
			return reply("0", "创建失败");
		}
		Store.insert("albums", "id", new JSONObject().put("uid", c.uid()).put("name", c.p("title")).put("privacy", c.i("privacy"))
				.put("is_summer", "1".equals(c.p("is_summer")) ? "1" : "0").put("cTime", now()));
		return reply("1", "创建成功");
	}

	/** Puts the caller's uploaded pictures a_ids ("7,9") into album_id. */
	public static Object uploadPhoto(Call c) throws Exception {
		JSONObject album = mine(c, c.p("album_id"));
		if (album == null) {
			return reply("0", "相册不存在");
		}
		int added = 0;
		for (String id : (c.p("a_ids") == null ? "" : c.p("a_ids")).split(",")) {
			JSONObject attach = Store.find("attachs", "attach_id", id.trim());
			if (attach != null && attach.getString("uid").equals(c.uid())) {
				Store.insert("photos", "id", new JSONObject().put("album_id", album.getString("id")).put("uid", c.uid())
						.put("attach_id", attach.getString("attach_id")).put("savepath", attach.getString("url")).put("cTime", now()));
				added++;
			}
		}
		return added == 0 ? reply("0", "上传失败") : reply("1", "上传成功");
	}

	/** Renames albumId and sets its privacy. */
	public static Object saveEditAlbum(Call c) throws Exception {
		JSONObject album = mine(c, c.p("albumId"));
		if (album == null || c.p("album_name") == null || c.p("album_name").trim().isEmpty() || c.i("album_privacy") < 1
				|| c.i("album_privacy") > 4) {
			return reply("0", "保存失败");
		}
		album.put("name", c.p("album_name")).put("privacy", c.i("album_privacy"));
		return reply("1", "保存成功");
	}

	/** The name, creation time and privacy of albumId. */
	public static Object editAlbum(Call c) throws Exception {
		JSONObject album = Store.find("albums", "id", c.p("albumId"));
		if (album == null) {
			return "";
		}
		return new JSONObject().put("name", album.getString("name")).put("cTime", album.getString("cTime")).put("privacy", album.getInt("privacy"));
	}

	/** Deletes the caller's album_id with its photos. */
	public static Object delAlbum(Call c) throws Exception {
		JSONObject album = mine(c, c.p("album_id"));
		if (album == null) {
			return reply("0", "删除失败");
		}
		for (JSONObject photo : Store.where("photos", "album_id", album.getString("id"))) {
			Store.delete("photos", photo);
		}
		Store.delete("albums", album);
		return reply("1", "删除成功");
	}

	private static JSONObject mine(Call c, String id) throws Exception {
		JSONObject album = Store.find("albums", "id", id);
		return album != null && album.getString("uid").equals(c.uid()) ? album : null;
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static JSONObject reply(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
