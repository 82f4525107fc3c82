/*
 * Hashes text with MD5 and returns the digest as lower-case hex.
 */
package com.netease.sixteenhours.security;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {

	/**
	 * MD5加密
	 * 
	 * @param origin
	 *            原文(按UTF-8取字节)
	 * @return 32位小写十六进制
	 */
	public static String MD5Encode(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask b & 0xff removes sign extension, so byte -1 prints as ff rather than a
				// negative value. %02x pads 0x0a to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present.
			throw new RuntimeException(e);
		}
	}
}
