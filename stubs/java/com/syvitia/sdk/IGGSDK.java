// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): keeps the game's
// settings; initialize reports finish() at once.
package com.syvitia.sdk;

import android.app.Application;
import android.util.Log;

public class IGGSDK {
	private static final String TAG = "IGGSDK";
	private static final IGGSDK s_Instance = new IGGSDK();

	private String m_PaymentKey = null;
	private IGGGameDelegate m_GameDelegate = null;
	private String m_GameId = null;
	private Application m_Application = null;

	public interface IGGSDKinitFinishListener {
		void finish();
	}

	public static IGGSDK sharedInstance() {
		return s_Instance;
	}

	public void setPaymentKey(String paymentKey) {
		m_PaymentKey = paymentKey;
	}

	public void setGameDelegate(IGGGameDelegate delegate) {
		m_GameDelegate = delegate;
	}

	public void setGameId(String gameId) {
		m_GameId = gameId;
	}

	public void setApplication(Application application) {
		m_Application = application;
	}

	public void initialize(IGGSDKinitFinishListener listener) {
		Log.d(TAG, "initialize game " + m_GameId);
		listener.finish();
	}
}
