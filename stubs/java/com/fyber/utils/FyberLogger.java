// Plain stand-in for the Fyber SDK (com.fyber): debug logging through android.util.Log while
// enabled.
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
	private static boolean s_Enabled = false;

	public static void enableLogging(boolean enabled) {
		s_Enabled = enabled;
	}

	public static void d(String tag, String message) {
		if (s_Enabled) {
			Log.d(tag, message);
		}
	}
}
