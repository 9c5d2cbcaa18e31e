/*
 * Sets up a game activity's platform services in two passes, held in one eagerly created
 * singleton. preInitialize runs before the activity's base onCreate and restarts billing every
 * time. On a first pass it also records the activity, starts the Facebook SDK and preferences, and
 * gives SystemUtil the device model, app version, language, package name and a dump directory. It
 * also adds a home shortcut when one is missing. initialize then starts the message, loader and
 * feature handlers and Tapjoy, and sets the flag that stops the first-pass work from running
 * again.
 */
package com.syvitia.poker2;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.loader.HandlerNativeLoader;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.utils.DeviceUtil;
import com.syvitia.engine.platform.utils.PreferencesMgr;
import com.syvitia.engine.platform.utils.SystemUtil;
import com.syvitia.poker2.utils.ShortcutUtil;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

public class Initializer {

	private static Initializer s_Instance = new Initializer();
	/**
	 * Set only at the end of initialize, so the one-time block in preInitialize runs on every call
	 * until initialize has finished once.
	 */
	private boolean m_initialized = false;
	/**
	 * Stored only during the first pass of preInitialize; the cache-directory getters dereference
	 * it, so they need that pass to have run.
	 */
	private GameActivity m_Activity = null;
	
	
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String TAPJOY_KEY_RUN_BEFORE = "run_before";
	
	public static final String TAG = "Initializer";

	public static Initializer getInstance() {
		return s_Instance;
	}

	public boolean preInitialize(GameActivity activity) {
		// init billing: on every start, since onDestroy terminates it
		HandlerBilling.getInstance().initialize(activity);

		if (!m_initialized) {
			m_Activity = activity;
			
			// facebook sdk init	
			FacebookSdk.sdkInitialize(activity.getApplicationContext());
			
			// init shared preferences manager
			PreferencesMgr.getInstance().initialize(activity);
			
			// get gl es version
			String glesVer = DeviceUtil.getGlEsVersion(activity);
			Log.d(TAG, "gles version: " + glesVer);
			
			// init SystemUtil
			Log.d(TAG, Build.MODEL);
			SystemUtil.setDeviceModel(Build.MODEL);
			
			// get android app version
			String apkVer = DeviceUtil.getApkVersionName(activity);
			Log.d(TAG, apkVer);
			SystemUtil.setVersionName(apkVer);

			// get android system language
			SystemUtil.setLanguage(Locale.getDefault().getLanguage());

			// set android app package name
			SystemUtil.setPackageName(activity.getApplicationInfo().packageName);

		

			// get android dump file path
			String dumpDir = getDumpFilePath();
			SystemUtil.mkdir(dumpDir);
			SystemUtil.setDumpFilePath(dumpDir);

			// check shortcut
			if(!ShortcutUtil.checkShortcut(activity)) {
				ShortcutUtil.addShortcut(activity);
			}
			
			
		}
		return true;
	}
	
	/**
	 * Called after preInitialize; PreferencesMgr is initialized again here whatever the flag says.
	 * Handlers start in the order listed, Tapjoy last, and the method always returns true.
	 */
	public boolean initialize(GameActivity activity) {

		// init shared preferences manager
		PreferencesMgr.getInstance().initialize(activity);
		
		// init MsgMgr
		MsgMgr.getInstance().initialize();
		
		// init HandlerNativeLoader
		HandlerNativeLoader.getInstance().initialize();
		
		// init FacebookMgr
		FacebookMgr.getInstance().initialize(activity);
		
		// init HandlerAccount
		HandlerAccount.getInstance().initialize(activity);
		
		// init HandlerMisc
		HandlerMisc.getInstance().initialize(activity);

		// init HandlerRole
		HandlerRole.getInstance().initialize(activity);
		
		
		// init HandlerRecorder
		HandlerRecorder.getInstance().initialize(activity);
		
		// init HandlerPlatformShare
		HandlerPlatformShare.getInstance().initialize(activity);
		
		// init UploadIcon
		UploadIcon.getInstance().initialize(activity);
		
		// init tapjoy
		initTapjoy(activity);
		
		m_initialized = true;
		return true;
	}
	
	public void onResume(GameActivity activity){
	}

	public void terminate() {
	}
	
	/**
	 * Prefers the external cache directory and falls back to the internal one. For example, with
	 * storage unmounted, mounted read-only, or getExternalCacheDir returning null, dumpDir is
	 * still null at the check below, so the internal cache path is used. The result is still null
	 * if getCacheDir also returns null.
	 */
	public String getDumpFilePath() {
		String dumpDir = null;
		boolean extStorageAvailable = IsExternalStorageAvailable();
		if (extStorageAvailable) {
			boolean extStorageReadOnly = IsExternalStorageReadOnly();
			if (!extStorageReadOnly) {
				dumpDir = getExternalCacheDirectory();
			}
		}

		if (dumpDir == null) {
			dumpDir = getInternalCacheDirectory();
		}

		return dumpDir;
	}
	
	public boolean IsExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts here; a read-only mount gives false, so getDumpFilePath then
		// skips external storage.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		}

		return mExternalStorageAvailable;
	}
	
	public boolean IsExternalStorageReadOnly() {
		boolean mExternalStorageReadOnly = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageReadOnly = true;
		}

		return mExternalStorageReadOnly;
	}
	
	public String getInternalCacheDirectory() {
		String dirPath = null;
		File internalDir = m_Activity.getCacheDir();
		if (internalDir != null) {
			dirPath = internalDir.getPath();
		}
		return dirPath;
	}

	public String getExternalCacheDirectory() {
		String dirPath = null;
		File externalDir = m_Activity.getExternalCacheDir();

		if (externalDir != null) {
			dirPath = externalDir.getPath();
		}
		return dirPath;
	}
	
	/**
	 * Any exception from the connect call is caught and printed, so a Tapjoy failure does not stop
	 * initialize from setting its flag.
	 */
	private void initTapjoy(GameActivity activity) {
        try {
            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            connectFlags.put("enable_logging", "true");

            // Both callbacks are empty, so the connect outcome has no effect on the rest of the
            // game.
            TapjoyConnect.requestTapjoyConnect(activity.getApplicationContext(),"YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY", connectFlags, new TapjoyConnectNotifier() {
            	@Override
            	public void connectSuccess() {}
            	@Override
            	public void connectFail() {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
}
