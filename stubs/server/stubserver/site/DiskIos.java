/*
 * Part of the stand-in server (see stubserver.Server): the network disk, one row per file kept.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import stubserver.Call;
import stubserver.Store;
import stubserver.Upload;

public class DiskIos {

	/** One page of my files, newest first. */
	public static Object fileList(Call c) throws Exception {
		List<JSONObject> mine = Store.where("disk", "uid", c.uid());
		Collections.reverse(mine);
		int count = c.i("count") > 0 ? c.i("count") : 20;
		int from = (Math.max(c.i("page"), 1) - 1) * count;
		JSONArray page = new JSONArray();
		for (int i = from; i < mine.size() && i < from + count; i++) {
			page.put(mine.get(i));
		}
		return new JSONObject().put("files_list", page);
	}

	/** Keeps the uploaded file under its own name. */
	public static Object upload(Call c) throws Exception {
		if (c.files.isEmpty()) {
			return reply("0", "请选择文件");
		}
		Upload file = c.files.values().iterator().next();
		int dot = file.name.lastIndexOf('.');
		JSONObject row = Store.insert("disk", "attach_id", new JSONObject().put("uid", c.uid()).put("name", file.name)
				.put("save_name", file.name).put("save_path", Store.save(file)).put("size", String.valueOf(file.data.length))
				.put("ctime", Store.now()).put("change_size", size(file.data.length))
				.put("extension", dot < 0 ? "" : file.name.substring(dot + 1).toLowerCase()));
		row.put("rec_id", row.getString("attach_id"));
		return reply("1", "上传成功");
	}

	public static Object delete(Call c) throws Exception {
		JSONObject row = mine(c);
		if (row == null) {
			return reply("0", "文件不存在");
		}
		Store.delete("disk", row);
		return reply("1", "删除成功");
	}

	/** The file's bytes. */
	public static Object down(Call c) throws Exception {
		JSONObject row = mine(c);
		if (row == null) {
			return "";
		}
		String url = row.getString("save_path");
		return Store.upload(url.substring(url.indexOf("/data/upload/") + 13));
	}

	private static JSONObject mine(Call c) throws Exception {
		for (JSONObject row : Store.where("disk", "attach_id", c.p("attach_id"))) {
			if (row.getString("uid").equals(c.uid())) {
				return row;
			}
		}
		return null;
	}

	private static String size(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format("%.1fKB", bytes / 1024.0);
		}
		return String.format("%.1fMB", bytes / 1024.0 / 1024.0);
	}

	private static JSONObject reply(String status, String data) throws Exception {
		return new JSONObject().put("status", status).put("data", data);
	}
}
