// Plain stand-in for Google Play services (com.google.android.gms.auth): a token request the user
// can fix through the activity of getIntent().
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException
{
	private final Intent m_intent;

	public UserRecoverableAuthException(String message, Intent intent)
	{
		super(message);
		m_intent = intent;
	}

	public Intent getIntent()
	{
		return m_intent;
	}
}
