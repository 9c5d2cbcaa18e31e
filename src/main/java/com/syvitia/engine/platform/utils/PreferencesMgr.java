/*
 * A singleton over one private SharedPreferences file. initialize must run before any getter or
 * setter, since m_preferences stays null until then. Getters return the given default for an
 * absent key.
 */
package com.syvitia.engine.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the shared preferences file "magiccarddeluxeconfig" (the push
 * receiver reads "enableNotify" from it).
 */
public class PreferencesMgr {
	public static final String PREFERENCES_NAME = "magiccarddeluxeconfig";
	private static PreferencesMgr s_instance = new PreferencesMgr();
	private SharedPreferences m_preferences = null;

	public static PreferencesMgr getInstance() {
		return s_instance;
	}

	public boolean initialize(Context context) {
		// MODE_PRIVATE limits the file to this app.
		m_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return true;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return m_preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored before the setter returns; setString
		// does the same.
		m_preferences.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return m_preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		m_preferences.edit().putString(key, value).commit();
	}
}
