/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

/**
 * The obfuscated account and profile ids given with a purchase flow.
 */
public final class AccountIdentifiers {
	private final String m_strAccountId;
	private final String m_strProfileId;

	AccountIdentifiers(String accountId, String profileId) {
		m_strAccountId = accountId;
		m_strProfileId = profileId;
	}

	public String getObfuscatedAccountId() {
		return m_strAccountId;
	}

	public String getObfuscatedProfileId() {
		return m_strProfileId;
	}
}
