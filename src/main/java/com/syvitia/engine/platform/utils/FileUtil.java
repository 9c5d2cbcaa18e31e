package com.syvitia.engine.platform.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.File;

/**
 * The app's file directories. Both paths end with "/", so callers append file names.
 */
public class FileUtil {
	private static String s_internalPath = null;
	private static String s_externalPath = null;

	/**
	 * Hands the app's assets to the engine.
	 */
	public static native void initNativeAssetsManager(AssetManager pAssetManager);

	/**
	 * The external path is the app's external files directory, or the internal one when there is
	 * no external storage.
	 */
	public static void initialize(Activity activity) {
		s_internalPath = activity.getFilesDir().getPath() + "/";
		File externalDir = activity.getExternalFilesDir(null);
		if (externalDir != null) {
			s_externalPath = externalDir.getPath() + "/";
		} else {
			s_externalPath = s_internalPath;
		}
	}

	public static String getInternalPath() {
		return s_internalPath;
	}

	public static String getExternalPath() {
		return s_externalPath;
	}
}
