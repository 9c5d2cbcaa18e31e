// Plain stand-in for the Facebook SDK (com.facebook): the token of the logged-in user, and the
// current one kept for the process.
package com.facebook;

public final class AccessToken
{
	private static AccessToken s_current = null;

	private final String m_token;
	private final String m_userId;

	public AccessToken(String token, String userId)
	{
		m_token = token;
		m_userId = userId;
	}

	public String getToken()
	{
		return m_token;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return s_current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		s_current = accessToken;
	}
}
