package com.syvitia.poker2.utils;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.android.texasholdempokerdeluxe2.R;
import com.syvitia.engine.platform.utils.PreferencesMgr;

/**
 * Asks the launcher once for a home screen shortcut; a flag in the app's preferences remembers
 * that it was asked.
 */
public class ShortcutUtil {

	private static final String KEY_SHORTCUT_ADDED = "shortcutAdded";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Returns true when the shortcut was already added.
	 */
	public static boolean checkShortcut(Activity activity) {
		return PreferencesMgr.getInstance().getBoolean(KEY_SHORTCUT_ADDED, false);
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

		PreferencesMgr.getInstance().setBoolean(KEY_SHORTCUT_ADDED, true);
	}
}
