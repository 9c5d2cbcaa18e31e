/*
 * Static holder for device and app strings: model, version name, language, package name, dump file
 * path, account names, device id, Android id and advertising id. Each value is set from platform
 * code through its setter and read back through the matching getter. Each field starts as the
 * empty string, so a getter called before its setter returns "" rather than null. Two helpers sit
 * beside the values: one makes a directory tree, one ends the current process.
 */
package com.syvitia.engine.platform.utils;

import java.io.File;

/**
 * Device and app values kept for the engine, which reads them through the getters.
 */
public class SystemUtil {
	/**
	 * Each setter overwrites its field outright; a later call replaces an earlier value.
	 */
	private static String s_deviceModel = "";
	private static String s_versionName = "";
	private static String s_language = "";
	private static String s_packageName = "";
	private static String s_dumpFilePath = "";
	private static String s_accounts = "";
	private static String s_deviceId = "";
	private static String s_aId = "";
	private static String s_googleAdvertisingId = "";

	public static void setDeviceModel(String deviceModel) {
		s_deviceModel = deviceModel;
	}

	public static String getDeviceModel() {
		return s_deviceModel;
	}

	public static void setVersionName(String versionName) {
		s_versionName = versionName;
	}

	public static String getVersionName() {
		return s_versionName;
	}

	public static void setLanguage(String language) {
		s_language = language;
	}

	public static String getLanguage() {
		return s_language;
	}

	public static void setPackageName(String packageName) {
		s_packageName = packageName;
	}

	public static String getPackageName() {
		return s_packageName;
	}

	public static void setDumpFilePath(String dumpFilePath) {
		s_dumpFilePath = dumpFilePath;
	}

	public static String getDumpFilePath() {
		return s_dumpFilePath;
	}

	/**
	 * The Google account names, joined with "|".
	 */
	public static void setAccounts(String accounts) {
		s_accounts = accounts;
	}

	public static String getAccounts() {
		return s_accounts;
	}

	public static void setDeviceId(String deviceId) {
		s_deviceId = deviceId;
	}

	public static String getDeviceId() {
		return s_deviceId;
	}

	/**
	 * The Android id.
	 */
	public static void setAId(String aId) {
		s_aId = aId;
	}

	public static String getAId() {
		return s_aId;
	}

	public static void setGoogleAdvertisingId(String googleAdvertisingId) {
		s_googleAdvertisingId = googleAdvertisingId;
	}

	public static String getGoogleAdvertisingId() {
		return s_googleAdvertisingId;
	}

	/**
	 * Creates the directory and any missing parents.
	 */
	public static void mkdir(String path) {
		// The boolean that mkdirs returns is ignored, so a path that already exists, or cannot be
		// made, passes without any report.
		new File(path).mkdirs();
	}

	public static void killProcess() {
		// Kills this app's own process by its pid; code after this call is not expected to run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
