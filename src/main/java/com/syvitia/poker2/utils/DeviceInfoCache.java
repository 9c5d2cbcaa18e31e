/*
 * Keeps five device identifier strings in memory and stores them as JSON in an app-private
 * directory, copying that file to a per-package path on external storage when the caller says
 * permission was granted. initCache must run first, because it stores the activity that both file
 * locators use. It then copies whichever single copy exists to the missing location and loads the
 * internal copy. setValue fills fields by key, saveDeviceInfo writes the file, and the getters
 * read the in-memory DeviceInfo.
 */
package com.syvitia.poker2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeviceInfoCache {

	private static final String TAG = "DeviceInfoCache";
	private static final String FILE_NAME = "deviceInfo.json";
	
	
	public static final String KEY_ADID = "primary_id";
	public static final String KEY_ANDROIDID = "android_id";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_LEGACY_ID0 = "legacy_ids_0";
	public static final String KEY_LEGACY_ID1 = "legacy_ids_1";

	
	/**
	 * Replaced as a whole by readDeviceInfo; it starts with every field empty, so the getters
	 * return "" before any file is loaded.
	 */
	private DeviceInfo m_deviceInfo = new DeviceInfo();
	/**
	 * Set by initCache; getInternalFile and getExternalFile dereference it, so initCache must be
	 * called before any save.
	 */
	private Activity m_activity = null;
	/**
	 * Gates every external-storage copy in both initCache and saveDeviceInfo.
	 */
	private boolean m_hasGranted = false;

	public boolean initCache(Activity ac, boolean hasGranted) {
		m_activity = ac;
		m_hasGranted = hasGranted;
		boolean success = false;

		File internal = getInternalFile();
		File external = getExternalFile();
		
		// Copies only when exactly one copy exists. If both exist, neither is touched and the
		// internal one is what gets loaded.
		if(internal.exists() && !external.exists() && hasGranted){
			copyFile(internal, external);
		}else if(!internal.exists() && external.exists() && hasGranted){
			copyFile(external, internal);
		}

		// Success means only that the internal file exists after the copy step. A read or parse
		// failure inside readDeviceInfo is logged, and true is still returned.
		if (internal.exists() == true) {
			success = true;
			readDeviceInfo(internal.getPath());
		}

		return success;
	}

	public String getAdvertisingId() {
		return m_deviceInfo.primary_id;
	}

	public void setValue(String key, String value) {
		if (key == null || key.isEmpty()) {
			return;
		}

		// setValue never stores null, so hasAdId's isEmpty call is not handed a null by this path.
		if (value == null) {
			value = "";
		}

		// Keys that match none of the KEY_ constants are ignored without any error.
		if (KEY_ADID.equals(key)) {
			m_deviceInfo.primary_id = value;
		} else if (KEY_ANDROIDID.equals(key)) {
			m_deviceInfo.android_id = value;
		} else if (KEY_DEVICE_ID.equals(key)) {
			m_deviceInfo.device_id = value;
		} else if (KEY_LEGACY_ID0.equals(key)) {
			m_deviceInfo.legacy_ids_0 = value;
		} else if (KEY_LEGACY_ID1.equals(key)) {
			m_deviceInfo.legacy_ids_1 = value;
		}

	}

	public String getAndroidId() {
		return m_deviceInfo.android_id;
	}

	public String getDeviceId() {
		return m_deviceInfo.device_id;
	}


	public boolean hasAdId() {
		return !m_deviceInfo.legacy_ids_0.isEmpty();
	}


	private File getInternalFile() {
		// getDir creates the directory if it is missing, so the file lives in app-private storage.
		File interFile = m_activity.getDir("assets", Context.MODE_PRIVATE);
		// With getDir("assets"), Android names the folder app_assets inside the app data
		// directory.
		return new File(interFile.getAbsoluteFile() + File.separator + FILE_NAME);
	}

	private File getExternalFile() {
        ApplicationInfo applicationInfo = m_activity.getApplicationInfo();
        // Uses a subfolder named after the package, falling back to the storage root when no
        // ApplicationInfo is available.
        if(applicationInfo != null){
			return new File(Environment.getExternalStorageDirectory() + File.separator + applicationInfo.packageName + File.separator + FILE_NAME);
        }else{
			return new File(Environment.getExternalStorageDirectory() + File.separator + FILE_NAME);
        }
	}

	private void copyFile(File in, File out) {
		try {
			// A missing source logs and returns without creating the destination.
			if (!in.exists()) {
				Log.d(TAG, "copy file failed, input file isn't exist");
				return;
			}

			if (!out.getParentFile().exists()){
				out.getParentFile().mkdirs();
			}

			if (!out.exists()){
				out.createNewFile();
			}

			FileInputStream inStream = new FileInputStream(in);
			// Opening a FileOutputStream truncates any existing destination before the copy.
			FileOutputStream outStream = new FileOutputStream(out);

			copyFileForStream(inStream, outStream);

			inStream.close();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void copyFileForStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes read, so the
		// final partial chunk is not padded.
		byte[] buffer = new byte[1024];
		int read = 0;

		while (true) {
			read = in.read(buffer);
			if (read == -1) {
				break;
			}
			out.write(buffer, 0, read);
		}
	}

	public void saveDeviceInfo() {
		try {
			File internalFile = getInternalFile();
			// An existing internal file is never rewritten here, so calls after the first save
			// leave the stored JSON unchanged.
			if (!internalFile.exists()) {

				if (!internalFile.getParentFile().exists())
					internalFile.getParentFile().mkdirs();

				if (!internalFile.exists())
					internalFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(internalFile.getPath());
				String jsonstr = m_deviceInfo.toJsonString();
				// getBytes and readDeviceInfo's new String(b) both use the platform default
				// charset, so the round trip matches.
				fos.write(jsonstr.getBytes());
				fos.close();
			}
			
			// The external copy is made only when absent, so an existing external file keeps its
			// contents.
			if(m_hasGranted){
				File externalDeviceInfo = getExternalFile();
				if (!externalDeviceInfo.exists()) {
					copyFile(internalFile , externalDeviceInfo);
				}
			}
			

		} catch (IOException e) {
			Log.e(TAG, "Failed to saveDeviceInfo");
		}
	}

	public static DeviceInfo fromJsonString(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, DeviceInfo.class);
	}


	private void readDeviceInfo(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			byte[] b = new byte[fis.available()];
			fis.read(b);
			String deviceInfoStr = new String(b);
			m_deviceInfo = fromJsonString(deviceInfoStr);
			// Gson yields null for an empty file; a blank DeviceInfo keeps the getters from
			// throwing.
			if (m_deviceInfo==null) {
				m_deviceInfo = new DeviceInfo();
			}
			Log.d(TAG, "read internal device info, path = " + path);
			fis.close();

		} catch (Exception e) {
			Log.e(TAG, "Failed to readDeviceInfo");
		}
	}

	/**
	 * Field names equal the KEY_ constants, so Gson writes JSON keys identical to the strings
	 * setValue accepts.
	 */
	public class DeviceInfo {
		public String primary_id = "";
		public String android_id = "";
		public String device_id = "";
		public String legacy_ids_0 = "";
		public String legacy_ids_1 = "";

		public String toJsonString() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}


}
