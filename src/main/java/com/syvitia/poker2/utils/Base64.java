package com.syvitia.poker2.utils;

/**
 * Base64 with the standard alphabet and padding, on one line.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
