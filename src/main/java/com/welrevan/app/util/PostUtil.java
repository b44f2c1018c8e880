/*
 * Network helpers for the activity module. GET builds its query by appending content to the URL,
 * reads the whole body and decodes it as UTF-8. POST passes the request straight to
 * zqc.zju.util.PostUtil. Any failure in GET is logged and becomes an empty string, which callers
 * treat as no data.
 */
package com.welrevan.app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 活动模块的网络请求。请求失败时返回空串，调用者按无数据处理
 */
public class PostUtil {

	/**
	 * 以GET请求url，content为查询参数（k=v&k=v，可带或不带开头的&），接在url已有的参数之后
	 */
	public static String sendGetRequest(String url, String content) {
		try {
			if (content != null && content.length() > 0) {
				// Always joins with '&', never '?'. For example, url "...?x=0" with content "a=1"
				// becomes "...?x=0&a=1", and with "&a=1" there is no doubled '&'. Empty or null
				// content leaves the url unchanged.
				url += content.startsWith("&") ? content : "&" + content;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return data.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 以表单形式POST，参数为已拼好的 k=v&k=v
	 */
	public static String sendPost(String url, String param) {
		// Any timeouts, encoding or failure handling come from the delegate, not from the GET code
		// above.
		return zqc.zju.util.PostUtil.sendPost(url, param);
	}
}
