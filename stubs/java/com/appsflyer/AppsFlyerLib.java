// Plain stand-in for the AppsFlyer SDK (com.appsflyer): keeps the key and customer user id and
// logs what would be tracked; sends nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static final AppsFlyerLib s_Instance = new AppsFlyerLib();

	private String m_DevKey = null;
	private String m_CustomerUserId = null;

	public static AppsFlyerLib getInstance() {
		return s_Instance;
	}

	public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
		m_DevKey = devKey;
		Log.d(TAG, "init " + devKey);
		return this;
	}

	public void startTracking(Application application) {
		Log.d(TAG, "startTracking " + m_DevKey);
	}

	public void setCustomerUserId(String id) {
		m_CustomerUserId = id;
		Log.d(TAG, "setCustomerUserId " + id);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(TAG, "trackEvent " + eventName + " " + eventValues + " user " + m_CustomerUserId);
	}
}
