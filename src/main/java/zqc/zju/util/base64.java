package zqc.zju.util;

import android.util.Base64;

/**
 * 标准Base64编码，不换行
 */
public class base64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
