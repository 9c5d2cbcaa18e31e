// Plain stand-in for the Tapjoy SDK (com.tapjoy): connecting keeps one instance and answers
// connectSuccess(); the offer wall opens nothing and is only logged.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	private static TapjoyConnect s_Instance = null;

	private final String m_AppId;

	private TapjoyConnect(String appId) {
		m_AppId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		s_Instance = new TapjoyConnect(appId);
		Log.d(TAG, "requestTapjoyConnect " + appId + " " + flags);
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return s_Instance;
	}

	public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
		Log.d(TAG, "showOffersWithCurrencyID " + m_AppId + " " + currencyId + " (offer wall not shown)");
	}
}
