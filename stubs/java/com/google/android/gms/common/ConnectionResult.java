// Plain stand-in for Google Play services (com.google.android.gms.common): connection result codes.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
