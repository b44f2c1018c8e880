/*
 * Part of the stand-in server (see Server): one request, with its parameters from the query
 * string and the form body alike (a repeated key keeps its last value; all() keeps every one),
 * its uploaded files, and the user its oauth_token belongs to.
 */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

	public final String host;
	public final String path;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, List<String>> all = new HashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();

	Call(String host, String path, String query, String contentType, byte[] body) {
		this.host = host;
		this.path = path;
		parse(query);
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A parameter, or null when it was not sent. */
	public String p(String key) {
		return params.get(key);
	}

	public int i(String key) {
		try {
			return Integer.parseInt(p(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public List<String> all(String key) {
		return all.getOrDefault(key, new ArrayList<>());
	}

	/** The user the request's oauth_token was issued to, or null. */
	public JSONObject me() {
		return Store.userByToken(p("oauth_token"));
	}

	/** The uid of me(), or null. */
	public String uid() {
		JSONObject me = me();
		return me == null ? null : me.optString("uid");
	}

	private void put(String key, String value) {
		params.put(key, value);
		all.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	private void parse(String form) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Form decoding as the site's own server does it: '+' is a space, a valid %XX a byte, all else kept. */
	static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < in.length; k++) {
			if (in[k] == '+') {
				out.write(' ');
			} else if (in[k] == '%' && k + 2 < in.length && hex(in[k + 1]) >= 0 && hex(in[k + 2]) >= 0) {
				out.write(hex(in[k + 1]) * 16 + hex(in[k + 2]));
				k += 2;
			} else {
				out.write(in[k]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte b) {
		return Character.digit((char) b, 16);
	}

	private void multipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				files.put(name, new Upload(new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
						value.getBytes(StandardCharsets.ISO_8859_1)));
			} else if (name != null) {
				put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}
}
