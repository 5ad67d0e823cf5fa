/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from its JSON (productId, type, price, price_amount_micros,
 * price_currency_code, title, description).
 */
public class SkuDetails {
	private final JSONObject m_json;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		// Any JSON object is accepted here, whereas the Play Billing library throws
		// IllegalArgumentException when productId is empty.
		m_json = new JSONObject(jsonSkuDetails);
	}

	public String getSku() {
		return m_json.optString("productId");
	}

	public String getType() {
		return m_json.optString("type");
	}

	public String getPrice() {
		return m_json.optString("price");
	}

	public long getPriceAmountMicros() {
		return m_json.optLong("price_amount_micros");
	}

	public String getPriceCurrencyCode() {
		return m_json.optString("price_currency_code");
	}

	public String getTitle() {
		return m_json.optString("title");
	}

	public String getDescription() {
		return m_json.optString("description");
	}
}
