/*
 * Stand-in for the Google Play Billing library (billing is not rebuilt here): a store with no
 * money behind it. It connects at once; it knows no products and no purchases until a test's own
 * call gives it products (addProductForTest) or says that the next purchase is paid
 * (payNextPurchaseForTest); a purchase flow that no test made paid ends as cancelled by the user.
 * A paid flow delivers a purchase whose JSON carries the product, a fresh token and order id, the
 * time and the obfuscated account and profile ids of the flow. Consume and acknowledge work on the
 * purchases it holds. Listeners are called on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The client of the store.
 */
public class BillingClient {
	/**
	 * Response codes, as the billing library numbers them.
	 */
	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {
		}
	}

	/**
	 * Product types.
	 */
	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";

		private SkuType() {
		}
	}

	// The store's side, shared by every client as one account's purchases are.
	private static final Map<String, SkuDetails> s_mapProducts = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Purchase> s_mapOwned = new LinkedHashMap<String, Purchase>();
	private static int s_nNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
	private static BillingFlowParams s_lastFlowParams = null;

	private final PurchasesUpdatedListener m_listener;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private boolean m_bReady = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		m_listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * A test's call: the store offers this product from now on.
	 */
	public static synchronized void addProductForTest(SkuDetails skuDetails) {
		s_mapProducts.put(skuDetails.getSku(), skuDetails);
	}

	/**
	 * A test's call: the next purchase flow is paid, ending in a purchase of this
	 * {@link Purchase.PurchaseState} (PURCHASED or PENDING).
	 */
	public static synchronized void payNextPurchaseForTest(int purchaseState) {
		s_nNextPurchaseState = purchaseState;
	}

	/**
	 * A test's call: the parameters of the last purchase flow launched.
	 */
	public static synchronized BillingFlowParams getLastBillingFlowParamsForTest() {
		return s_lastFlowParams;
	}

	/**
	 * A test's call: the store forgets its products and purchases.
	 */
	public static synchronized void resetStoreForTest() {
		s_mapProducts.clear();
		s_mapOwned.clear();
		s_nNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
		s_lastFlowParams = null;
	}

	private static BillingResult result(int responseCode, String debugMessage) {
		return new BillingResult(responseCode, debugMessage);
	}

	private static BillingResult disconnected() {
		return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
	}

	private void post(Runnable runnable) {
		m_mainHandler.post(runnable);
	}

	public boolean isReady() {
		return m_bReady;
	}

	/**
	 * Reports success at once with no service to bind to; the library connects to the Play Store
	 * app asynchronously and can fail or disconnect later.
	 */
	public void startConnection(final BillingClientStateListener listener) {
		m_bReady = true;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
			}
		});
	}

	public void endConnection() {
		m_bReady = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final BillingResult billingResult = m_bReady ? result(BillingResponseCode.OK, "") : disconnected();
		final List<SkuDetails> found = m_bReady ? new ArrayList<SkuDetails>() : null;
		if (found != null) {
			synchronized (BillingClient.class) {
				for (String sku : params.getSkusList()) {
					SkuDetails details = s_mapProducts.get(sku);
					if (details != null && details.getType().equals(params.getSkuType())) {
						found.add(details);
					}
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onSkuDetailsResponse(billingResult, found);
			}
		});
	}

	/**
	 * @return the purchases the store holds of that type
	 */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!m_bReady) {
			return new Purchase.PurchasesResult(disconnected(), null);
		}
		List<Purchase> purchases = new ArrayList<Purchase>();
		synchronized (BillingClient.class) {
			for (Purchase purchase : s_mapOwned.values()) {
				SkuDetails details = s_mapProducts.get(purchase.getSku());
				if (details != null && details.getType().equals(skuType)) {
					purchases.add(purchase);
				}
			}
		}
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
	}

	/**
	 * Ends as cancelled by the user unless a test made this purchase paid; a paid purchase is
	 * kept by the store and replaces the old subscription the flow names.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!m_bReady) {
			return disconnected();
		}
		final Purchase purchase;
		synchronized (BillingClient.class) {
			s_lastFlowParams = params;
			int purchaseState = s_nNextPurchaseState;
			s_nNextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
			purchase = purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE ? null : newPurchase(activity, params, purchaseState);
			if (purchase != null) {
				if (params.getOldSkuPurchaseToken() != null) {
					s_mapOwned.remove(params.getOldSkuPurchaseToken());
				}
				s_mapOwned.put(purchase.getPurchaseToken(), purchase);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (purchase == null) {
					m_listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The purchase was not paid."), null);
				} else {
					m_listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
				}
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	private static Purchase newPurchase(Activity activity, BillingFlowParams params, int purchaseState) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "GPA." + UUID.randomUUID());
			json.put("packageName", activity.getPackageName());
			json.put("productId", params.getSkuDetails().getSku());
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseToken", UUID.randomUUID().toString());
			json.put("purchaseState", purchaseState);
			json.put("acknowledged", false);
			json.put("autoRenewing", SkuType.SUBS.equals(params.getSkuDetails().getType()));
			json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
			json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
			return signed(json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The store signs a purchase with the SHA-256 digest of its JSON.
	 */
	private static Purchase signed(JSONObject json) throws JSONException {
		// A bare SHA-256 digest, not the RSA signature the Play Store makes, so a check against
		// the app's public key fails.
		String text = json.toString();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
			return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
		final String token = params.getPurchaseToken();
		final BillingResult billingResult;
		synchronized (BillingClient.class) {
			billingResult = !m_bReady ? disconnected() : s_mapOwned.remove(token) != null
					? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeResponse(billingResult, token);
			}
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		BillingResult answer = disconnected();
		if (m_bReady) {
			synchronized (BillingClient.class) {
				Purchase owned = s_mapOwned.get(params.getPurchaseToken());
				if (owned == null) {
					answer = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
				} else {
					try {
						s_mapOwned.put(owned.getPurchaseToken(), signed(new JSONObject(owned.getOriginalJson()).put("acknowledged", true)));
						answer = result(BillingResponseCode.OK, "");
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		final BillingResult billingResult = answer;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAcknowledgePurchaseResponse(billingResult);
			}
		});
	}

	/**
	 * Builds a client that reports purchases to its listener.
	 */
	public static class Builder {
		private PurchasesUpdatedListener m_listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			m_listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds without a listener and without enablePendingPurchases; the library's build throws
		 * IllegalArgumentException when either is missing.
		 */
		public BillingClient build() {
			return new BillingClient(m_listener);
		}
	}
}
