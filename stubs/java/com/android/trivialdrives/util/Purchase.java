// Plain stand-in for the in-app billing helper (com.android.trivialdrives.util): one purchase.
package com.android.trivialdrives.util;

public class Purchase {
	private final String m_OrderId;
	private final String m_Sku;

	public Purchase(String orderId, String sku) {
		m_OrderId = orderId;
		m_Sku = sku;
	}

	public String getOrderId() {
		return m_OrderId;
	}

	public String getSku() {
		return m_Sku;
	}
}
