// Plain stand-in for Google Play services (com.google.android.gms.auth): a token request that
// failed.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception
{
	public GoogleAuthException(String message)
	{
		super(message);
	}
}
