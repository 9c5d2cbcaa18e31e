// Plain stand-in for the Facebook SDK (com.facebook): initialising the SDK only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk
{
	public static final String TAG = "FacebookSdk";

	public static void sdkInitialize(Context context)
	{
		Log.d(TAG, "sdkInitialize " + context.getPackageName());
	}
}
