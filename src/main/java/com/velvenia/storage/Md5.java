/*
 * Computes an MD5 digest of a string and returns it as lowercase hex, each char cut to its low
 * byte before hashing and each byte padded to two digits (0x0A gives "0a"); returns an empty
 * string if MD5 is unavailable.
 */
package com.velvenia.storage;

import java.security.MessageDigest;

public class Md5 {

	public static String md5(String strOriginal) {

		MessageDigest md = null;
		try {

			md = MessageDigest.getInstance("MD5");

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] c = strOriginal.toCharArray();
		byte[] b = new byte[c.length];
		for (int k = 0; k < c.length; k++) {
			b[k] = (byte) c[k];
		}

		byte[] btRet = md.digest(b);

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < btRet.length; i++) {
			int j = btRet[i] & 0xFF;
			if (j < 16)
				sb.append("0");
			sb.append(Integer.toHexString(j));
		}

		return sb.toString();
	}
}
