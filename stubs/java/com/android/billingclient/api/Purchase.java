/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A purchase, built from its JSON and signature; its getters read that JSON.
 */
public class Purchase {
	private final String m_strOriginalJson;
	private final String m_strSignature;
	private final JSONObject m_json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		m_strOriginalJson = jsonPurchaseInfo;
		m_strSignature = signature;
		m_json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return m_json.optString("orderId");
	}

	public String getPackageName() {
		return m_json.optString("packageName");
	}

	public String getSku() {
		return m_json.optString("productId");
	}

	public long getPurchaseTime() {
		return m_json.optLong("purchaseTime");
	}

	public String getPurchaseToken() {
		return m_json.optString("purchaseToken");
	}

	/**
	 * @return a {@link PurchaseState}
	 */
	public int getPurchaseState() {
		// Here the JSON value is returned as it is, or 0 when absent. The Play Billing library
		// maps a JSON purchaseState of 4 to PENDING and every other value to PURCHASED.
		return m_json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public String getDeveloperPayload() {
		return m_json.optString("developerPayload");
	}

	public boolean isAutoRenewing() {
		return m_json.optBoolean("autoRenewing");
	}

	public boolean isAcknowledged() {
		return m_json.optBoolean("acknowledged");
	}

	public String getOriginalJson() {
		return m_strOriginalJson;
	}

	public String getSignature() {
		return m_strSignature;
	}

	/**
	 * @return the obfuscated ids given with the purchase flow, or null without any
	 */
	public AccountIdentifiers getAccountIdentifiers() {
		String accountId = m_json.optString("obfuscatedAccountId", null);
		String profileId = m_json.optString("obfuscatedProfileId", null);
		if (accountId == null && profileId == null) {
			return null;
		}
		return new AccountIdentifiers(accountId, profileId);
	}

	/**
	 * States of a purchase.
	 */
	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;

		private PurchaseState() {
		}
	}

	/**
	 * The answer of a synchronous purchases query.
	 */
	public static class PurchasesResult {
		private final BillingResult m_billingResult;
		private final List<Purchase> m_listPurchases;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
			m_billingResult = billingResult;
			m_listPurchases = purchases;
		}

		public int getResponseCode() {
			return m_billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return m_listPurchases;
		}
	}
}
