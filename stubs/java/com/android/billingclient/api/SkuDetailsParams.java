/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The products and the one type of a details query.
 */
public class SkuDetailsParams {
	private List<String> m_listSkus = new ArrayList<String>();
	private String m_strType;

	public static Builder newBuilder() {
		return new Builder();
	}

	List<String> getSkusList() {
		return m_listSkus;
	}

	String getSkuType() {
		return m_strType;
	}

	public static class Builder {
		private final SkuDetailsParams m_params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skus) {
			m_params.m_listSkus = new ArrayList<String>(skus);
			return this;
		}

		public Builder setType(String type) {
			m_params.m_strType = type;
			return this;
		}

		public SkuDetailsParams build() {
			return m_params;
		}
	}
}
