// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): an SDK result that
// says whether an error occurred.
package com.syvitia.sdk.error;

public class IGGException {
	private final boolean m_Occurred;

	public IGGException(boolean occurred) {
		m_Occurred = occurred;
	}

	public boolean isOccurred() {
		return m_Occurred;
	}
}
