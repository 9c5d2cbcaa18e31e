// Plain stand-in for the Fyber SDK (com.fyber): keeps the start settings and logs the start.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
	private static final String TAG = "Fyber";

	private final String m_AppId;
	private String m_SecurityToken = null;
	private String m_UserId = null;

	private Fyber(String appId) {
		m_AppId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	public Fyber withSecurityToken(String securityToken) {
		m_SecurityToken = securityToken;
		return this;
	}

	public Fyber withUserId(String userId) {
		m_UserId = userId;
		return this;
	}

	public void start() {
		Log.d(TAG, "start " + m_AppId + " user " + m_UserId + (m_SecurityToken != null ? " with token" : ""));
	}
}
