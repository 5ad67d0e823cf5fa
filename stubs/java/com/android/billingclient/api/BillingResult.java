/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

/**
 * A response code with a debug message.
 */
public final class BillingResult {
	private final int m_nResponseCode;
	private final String m_strDebugMessage;

	BillingResult(int responseCode, String debugMessage) {
		m_nResponseCode = responseCode;
		m_strDebugMessage = debugMessage;
	}

	public int getResponseCode() {
		return m_nResponseCode;
	}

	public String getDebugMessage() {
		return m_strDebugMessage;
	}
}
