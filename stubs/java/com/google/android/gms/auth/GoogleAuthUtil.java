// Plain stand-in for Google Play services (com.google.android.gms.auth): gives an OAuth token
// for an account, derived from the account name and the scope.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil
{
	public static String getToken(Context context, String account, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException
	{
		if (account == null)
		{
			throw new IllegalArgumentException("account is null");
		}
		return UUID.nameUUIDFromBytes((account + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
