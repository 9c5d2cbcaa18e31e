// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): Google Play billing.
// pay() starts the purchase activity for result; the result answers unpaid (IAB_PURCHASE), or
// cancelled, or the failure type the result names. Only a test's own allowPurchasesForTest(true)
// lets an OK result finish the purchase.
package com.syvitia.sdk.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

import java.util.UUID;

public class IGGPayment {
	private static final String TAG = "IGGPayment";

	public static final String ACTION_PURCHASE = "com.syvitia.sdk.payment.google.PURCHASE";
	public static final String EXTRA_ITEM_ID = "item_id";
	// Result extra with an IGGPurchaseFailureType name: the purchase fails with that type.
	public static final String EXTRA_FAILURE_TYPE = "failure_type";
	public static final int REQUEST_CODE_PURCHASE = 10001;

	private static boolean s_PurchasesAllowed = false;

	private final Activity m_Activity;
	private final IabHelper m_IabHelper;
	private String m_GameId;
	private String m_IggId;
	private IGGPurchaseListener m_Listener = null;
	private boolean m_Available = false;
	private String m_ItemId = null;

	public enum IGGPurchaseFailureType {
		IGG_GATEWAY, IAB_PURCHASE, IAB_CANCELED, IAB_SETUP
	}

	public interface IGGPurchaseListener {
		void onIGGPurchaseStartingFinished(IGGException ex);

		void onIGGPurchasePreparingFinished(IGGException ex);

		void onIGGPurchaseFinished(IGGException ex, Purchase purchase, IGGPaymentGatewayResult result);

		void onIGGPurchaseFailed(IGGException ex, IGGPurchaseFailureType failureType, Purchase purchase);
	}

	public static void allowPurchasesForTest(boolean allowed) {
		s_PurchasesAllowed = allowed;
	}

	public IGGPayment(Activity activity, String gameId, String iggId) {
		m_Activity = activity;
		m_GameId = gameId;
		m_IggId = iggId;
		m_IabHelper = new IabHelper(this);
	}

	public void initialize(IGGPurchaseListener listener) {
		m_Listener = listener;
		m_Available = true;
		listener.onIGGPurchasePreparingFinished(new IGGException(false));
	}

	public void setGameId(String gameId) {
		m_GameId = gameId;
	}

	public void setIggId(String iggId) {
		m_IggId = iggId;
	}

	public void pay(String itemId) {
		m_ItemId = itemId;
		Log.d(TAG, "pay " + itemId + " game " + m_GameId + " user " + m_IggId);
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra(EXTRA_ITEM_ID, itemId);
		m_Activity.startActivityForResult(intent, REQUEST_CODE_PURCHASE);
	}

	@Override
	public void finalize() {
		m_Available = false;
		m_Listener = null;
	}

	public IabHelper getIABHelper() {
		return m_IabHelper;
	}

	public boolean isAvailable() {
		return m_Available;
	}

	// Called by IabHelper with the purchase activity's result.
	public void onPurchaseResult(int resultCode, Intent data) {
		if (data != null && data.hasExtra(EXTRA_FAILURE_TYPE)) {
			m_Listener.onIGGPurchaseFailed(new IGGException(true), IGGPurchaseFailureType.valueOf(data.getStringExtra(EXTRA_FAILURE_TYPE)), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			m_Listener.onIGGPurchaseFailed(new IGGException(true), IGGPurchaseFailureType.IAB_CANCELED, null);
		} else if (resultCode == Activity.RESULT_OK && s_PurchasesAllowed) {
			m_Listener.onIGGPurchaseFinished(new IGGException(false), new Purchase(UUID.randomUUID().toString(), m_ItemId), new IGGPaymentGatewayResult());
		} else {
			m_Listener.onIGGPurchaseFailed(new IGGException(true), IGGPurchaseFailureType.IAB_PURCHASE, null);
		}
	}
}
