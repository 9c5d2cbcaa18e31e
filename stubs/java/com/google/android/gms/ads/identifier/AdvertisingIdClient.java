// Plain stand-in for Google Play services (com.google.android.gms.ads.identifier): the
// advertising id is one random id kept for the process; asked for on the main thread it throws
// IllegalStateException.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
	private static final String s_id = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
		}
		return new Info(s_id);
	}

	public static final class Info
	{
		private final String m_id;

		Info(String id)
		{
			m_id = id;
		}

		public String getId()
		{
			return m_id;
		}
	}
}
