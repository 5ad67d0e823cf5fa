/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

/**
 * What a purchase flow buys: the product, the obfuscated account and profile ids, and for a
 * subscription change the old product, its purchase token and the proration mode.
 */
public class BillingFlowParams {
	private SkuDetails m_skuDetails;
	private String m_strAccountId;
	private String m_strProfileId;
	private String m_strOldSku;
	private String m_strOldPurchaseToken;
	private int m_nProrationMode = ProrationMode.UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY;

	public static Builder newBuilder() {
		return new Builder();
	}

	public SkuDetails getSkuDetails() {
		return m_skuDetails;
	}

	public String getObfuscatedAccountId() {
		return m_strAccountId;
	}

	public String getObfuscatedProfileId() {
		return m_strProfileId;
	}

	public String getOldSku() {
		return m_strOldSku;
	}

	public String getOldSkuPurchaseToken() {
		return m_strOldPurchaseToken;
	}

	public int getReplaceSkusProrationMode() {
		return m_nProrationMode;
	}

	/**
	 * How a subscription change is charged.
	 */
	public static final class ProrationMode {
		public static final int UNKNOWN_SUBSCRIPTION_UPGRADE_DOWNGRADE_POLICY = 0;
		public static final int IMMEDIATE_WITH_TIME_PRORATION = 1;
		public static final int IMMEDIATE_AND_CHARGE_PRORATED_PRICE = 2;
		public static final int IMMEDIATE_WITHOUT_PRORATION = 3;
		public static final int DEFERRED = 4;

		private ProrationMode() {
		}
	}

	public static class Builder {
		private final BillingFlowParams m_params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			m_params.m_skuDetails = skuDetails;
			return this;
		}

		public Builder setObfuscatedAccountId(String accountId) {
			m_params.m_strAccountId = accountId;
			return this;
		}

		public Builder setObfuscatedProfileId(String profileId) {
			m_params.m_strProfileId = profileId;
			return this;
		}

		public Builder setOldSku(String oldSku, String purchaseToken) {
			m_params.m_strOldSku = oldSku;
			m_params.m_strOldPurchaseToken = purchaseToken;
			return this;
		}

		public Builder setReplaceSkusProrationMode(int prorationMode) {
			m_params.m_nProrationMode = prorationMode;
			return this;
		}

		/**
		 * Here build() hands back the builder's single object without any check, so setter calls
		 * after build() still change it. The Google Play Billing library's build() makes a new
		 * object and throws when no SkuDetails was set.
		 */
		public BillingFlowParams build() {
			return m_params;
		}
	}
}
