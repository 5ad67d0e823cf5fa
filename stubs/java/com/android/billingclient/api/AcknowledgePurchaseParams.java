/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

/**
 * The purchase token of the request.
 */
public class AcknowledgePurchaseParams {
	private String m_strPurchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getPurchaseToken() {
		return m_strPurchaseToken;
	}

	public static class Builder {
		private final AcknowledgePurchaseParams m_params = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			m_params.m_strPurchaseToken = purchaseToken;
			return this;
		}

		/**
		 * Accepts a missing token; the library's build throws IllegalArgumentException instead.
		 */
		public AcknowledgePurchaseParams build() {
			return m_params;
		}
	}
}
