package com.elneren.lib.applock.helper;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * the class finding the hashkey
 */
public class HashHelper {

	/**
	 * class name
	 */
	private static final String TAG = "HashHelper";

	/**
	 * the method finding the MD5 hashkey from key , then return it
	 * @param key the key to find md5 code
	 * @return the md5 code
	 */
	public static String md5(String key) {
		// Empty or null input yields an empty string rather than a digest.
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes uses the platform default charset, so non-ASCII keys hash by that encoding.
			digest.update(key.getBytes());
			byte[] resultBytes = digest.digest();

			String md5Code = "";
			for (byte resultByte : resultBytes) {
				String tempStr = Integer.toHexString(resultByte & 0xFF);
				// Pads single hex digits so every byte gives two characters, e.g. 0x0a becomes
				// "0a" and the result is always 32 characters.
				if (tempStr.length() == 1) {
					md5Code = md5Code + "0" + tempStr;
				} else {
					md5Code = md5Code + tempStr;
				}
			}

			return md5Code;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}
}
