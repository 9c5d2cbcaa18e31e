// Plain stand-in for Google Play services (com.google.android.gms.common): the services are not
// on the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
	public GooglePlayServicesNotAvailableException(String message)
	{
		super(message);
	}
}
