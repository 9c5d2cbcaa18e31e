// Plain stand-in for the Fyber SDK (com.fyber): the offer wall request always answers
// "no ad available".
package com.fyber.requesters;

import android.content.Context;
import android.util.Log;

import com.fyber.ads.AdFormat;

public class OfferWallRequester {
	private final RequestCallback m_Callback;

	private OfferWallRequester(RequestCallback callback) {
		m_Callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public void request(Context context) {
		Log.d("OfferWallRequester", "request: no ad available");
		m_Callback.onAdNotAvailable(AdFormat.OFFER_WALL);
	}
}
