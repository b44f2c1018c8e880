/*
 * Part of the stand-in server (see Server): the in-memory state. Every table is a JSON array of
 * rows; the reference data the app cannot create itself, and a few users, come from seed.json
 * beside the server, read at start.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	public static final String SITE = "http://www.campusnet.example";
	private static JSONObject tables;
	private static final Map<String, Upload> uploads = new HashMap<>();

	static void load() throws Exception {
		tables = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
	}

	public static JSONArray table(String name) throws Exception {
		if (!tables.has(name)) {
			tables.put(name, new JSONArray());
		}
		return tables.getJSONArray(name);
	}

	public static List<JSONObject> rows(String table) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++) {
			rows.add(a.getJSONObject(i));
		}
		return rows;
	}

	/** The rows whose key holds the value (compared as text). */
	public static List<JSONObject> where(String table, String key, Object value) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows(table)) {
			if (row.has(key) && row.get(key).toString().equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	public static JSONObject find(String table, String key, Object value) throws Exception {
		List<JSONObject> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the row, giving it the next number under idKey. */
	public static JSONObject insert(String table, String idKey, JSONObject row) throws Exception {
		int max = 0;
		for (JSONObject r : rows(table)) {
			max = Math.max(max, r.optInt(idKey));
		}
		row.put(idKey, String.valueOf(max + 1));
		table(table).put(row);
		return row;
	}

	public static void delete(String table, JSONObject row) throws Exception {
		JSONArray a = table(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.get(i) == row) {
				a.remove(i);
				return;
			}
		}
	}

	public static JSONObject user(Object uid) throws Exception {
		return find("users", "uid", uid);
	}

	/** The user's token pair, the same for every log-in (site and mall alike). */
	public static JSONObject token(String uid) throws Exception {
		JSONObject t = find("tokens", "uid", uid);
		if (t == null) {
			t = new JSONObject().put("uid", uid).put("oauth_token", UUID.randomUUID().toString().replace("-", ""))
					.put("oauth_token_secret", UUID.randomUUID().toString().replace("-", ""));
			table("tokens").put(t);
		}
		return t;
	}

	public static JSONObject userByToken(String token) {
		try {
			JSONObject t = find("tokens", "oauth_token", token);
			return t == null ? null : user(t.getString("uid"));
		} catch (Exception e) {
			return null;
		}
	}

	/** Keeps an uploaded file and gives the URL it is served at. */
	public static String save(Upload file) {
		String id = String.valueOf(uploads.size() + 1);
		uploads.put(id, file);
		return SITE + "/data/upload/" + id + "/" + file.name;
	}

	public static Upload upload(String path) {
		return uploads.get(path.split("/")[0]);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
