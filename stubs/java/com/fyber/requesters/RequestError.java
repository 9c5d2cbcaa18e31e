// Plain stand-in for the Fyber SDK (com.fyber): a failed ad request.
package com.fyber.requesters;

public class RequestError {
	private final String m_Description;

	public RequestError(String description) {
		m_Description = description;
	}

	public String getDescription() {
		return m_Description;
	}
}
