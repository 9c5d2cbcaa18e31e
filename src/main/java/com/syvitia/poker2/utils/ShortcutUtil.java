package com.syvitia.poker2.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvitia.android.texasholdempokerdeluxe2.R;

/**
 * Asks the launcher once for a home screen shortcut; a flag in the app's preferences remembers
 * that it was asked.
 */
public class ShortcutUtil {

	private static final String PREFERENCES_NAME = "magiccarddeluxeconfig";
	private static final String KEY_SHORTCUT_ADDED = "shortcutAdded";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Returns true when the shortcut was already added.
	 */
	public static boolean checkShortcut(Activity activity) {
		SharedPreferences sharePref = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		return sharePref.getBoolean(KEY_SHORTCUT_ADDED, false);
	}

	/**
	 * Broadcasts the install request with the app's name and icon and an intent that launches the
	 * activity, then sets the flag.
	 */
	public static void addShortcut(Activity activity) {
		Intent launchIntent = new Intent(activity, activity.getClass());
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		activity.sendBroadcast(shortcut);

		SharedPreferences sharePref = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		sharePref.edit().putBoolean(KEY_SHORTCUT_ADDED, true).commit();
	}
}
