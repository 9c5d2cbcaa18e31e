// Plain stand-in for the Facebook SDK (com.facebook.login): what a successful login gives.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private final AccessToken m_accessToken;

	public LoginResult(AccessToken accessToken)
	{
		m_accessToken = accessToken;
	}

	public AccessToken getAccessToken()
	{
		return m_accessToken;
	}
}
