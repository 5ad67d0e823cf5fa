/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

/**
 * Told the outcome of a connection on the main thread.
 */
public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
