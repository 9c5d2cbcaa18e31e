// Plain stand-in for the in-app billing helper (com.android.trivialdrives.util): takes the result
// of the purchase activity that IGGPayment.pay started and hands it back to the payment.
package com.android.trivialdrives.util;

import android.content.Intent;

import com.syvitia.sdk.payment.google.IGGPayment;

public class IabHelper {
	private final IGGPayment m_Payment;

	public IabHelper(IGGPayment payment) {
		m_Payment = payment;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != IGGPayment.REQUEST_CODE_PURCHASE) {
			return false;
		}
		m_Payment.onPurchaseResult(resultCode, data);
		return true;
	}
}
