// Plain stand-in for Google Play services (com.google.android.gms.common): the services are on
// the device but need an update or enabling.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
	public GooglePlayServicesRepairableException(String message)
	{
		super(message);
	}
}
