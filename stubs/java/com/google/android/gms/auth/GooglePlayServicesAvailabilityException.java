// Plain stand-in for Google Play services (com.google.android.gms.auth): a token request that
// failed because Google Play services are missing, old or disabled.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
	public GooglePlayServicesAvailabilityException(String message, Intent intent)
	{
		super(message, intent);
	}
}
