/*
 * Turns a string into the uppercase hexadecimal MD5 of its UTF-8 bytes, and returns an empty
 * string if anything fails.
 */
package com.welrevan.app.util;

import java.security.MessageDigest;

/**
 * 字符串的MD5摘要
 */
public class KeyBean {

	/**
	 * str按UTF-8编码后的MD5，十六进制大写
	 */
	public String getkeyBeanofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02X keeps leading zeros, so each byte always gives two characters: 16 digest
				// bytes become 32 characters, and 0x0A becomes "0A", not "A".
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null str throws inside the try and also ends up here, returning an empty string
			// instead of throwing.
			return "";
		}
	}
}
