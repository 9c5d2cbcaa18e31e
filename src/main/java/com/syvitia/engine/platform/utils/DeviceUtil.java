/*
 * Static lookups of device and app facts from Android system services: the OpenGL ES version from
 * the activity manager's device configuration, the app's version name from the package manager,
 * the Android id from secure settings, and the MAC address from the current Wi-Fi connection info.
 */
package com.syvitia.engine.platform.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class DeviceUtil {
	/**
	 * The OpenGL ES version the device supports, for example "2.0".
	 */
	public static String getGlEsVersion(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().getGlEsVersion();
	}

	/**
	 * The app's version name, or "" when it cannot be read.
	 */
	public static String getApkVersionName(Context context) {
		// Stays at this value when the package lookup throws, so the method returns a string
		// rather than null on that path.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLocalMacAddress(Context context) {
		// The Wi-Fi service is fetched through the application context, not the context passed in.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
