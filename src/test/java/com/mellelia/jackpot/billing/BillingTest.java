/*
 * Robolectric tests that drive the billing UnityBridge against a scripted BillingClient store and
 * log every BillingListener callback as a string. setUp resets the store, registers one in-app and
 * two subscription products and completes setup. Each test then calls bridge methods and drains
 * the log through events(), which runs the main looper first. Failures are checked as whole event
 * strings, successes by parsing their JSON argument with json(kind).
 */
package com.mellelia.jackpot.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mellelia.jackpot.JackpotActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * A dynamic proxy implements every BillingListener method by appending its name and, when
     * there are arguments, Arrays.toString of them, e.g. "purchaseFailed [100, Purchase processing
     * now.]".
     */
    private final BillingListener mListener = (BillingListener) Proxy.newProxyInstance(BillingListener.class.getClassLoader(),
            new Class[]{BillingListener.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    mEvents.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }
            });

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(JackpotActivity.class).setup();
        // The test store is static, so it is reset before this test's products are added.
        BillingClient.resetStoreForTest();
        product("gem", "inapp");
        product("vip", "subs");
        product("vip2", "subs");
        // Setup must report exactly setupSucceeded, and events() clears it so each test starts
        // with an empty log.
        UnityBridge.startSetup(mListener);
        assertEquals(Arrays.asList("setupSucceeded"), events());
    }

    private static void product(String id, String type) throws Exception {
        // 1990000 micros is the $1.99 price in millionths of the currency unit.
        BillingClient.addProductForTest(new SkuDetails(new JSONObject().put("productId", id).put("type", type).put("price", "$1.99")
                .put("price_amount_micros", 1990000).put("price_currency_code", "USD").put("title", id).put("description", id + " item").toString()));
    }

    private List<String> events() {
        // Callbacks posted to the main looper run only when it is idled, so this comes before the
        // snapshot; clearing the log means each call sees only new events.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<String>(mEvents);
        mEvents.clear();
        return events;
    }

    /** The JSON argument of the only event, which must be of that kind. */
    private JSONObject json(String kind) throws Exception {
        List<String> events = events();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith(kind + " ["));
        // Drops the kind plus the space and opening bracket (kind.length() + 2 characters) and the
        // closing bracket, leaving the single JSON object argument.
        return new JSONObject(events.get(0).substring(kind.length() + 2, events.get(0).length() - 1));
    }

    private static HashSet<String> productIds(JSONArray array) throws Exception {
        HashSet<String> ids = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getJSONObject(i).getString("productId"));
        }
        return ids;
    }

    private JSONObject buy(String id, int state) throws Exception {
        // Sets how the store settles the next purchase; a purchase made without this call is
        // answered as unpaid.
        BillingClient.payNextPurchaseForTest(state);
        UnityBridge.purchase(id, "account-1", "profile-1");
        return json("purchaseSucceeded");
    }

    @Test
    public void disposeMakesEveryCallFail() {
        // After dispose every call fails with code 100 and BillingService Unavailable, and
        // ensureFinishPausedPurchase returns false.
        UnityBridge.dispose();
        UnityBridge.queryInventory(new String[]{"gem"}, null);
        UnityBridge.queryPurchases();
        UnityBridge.purchase("gem", "a", "p");
        UnityBridge.consume("gem", "token");
        UnityBridge.acknowledge("vip", "token");
        assertFalse(UnityBridge.ensureFinishPausedPurchase());
        String unavailable = " [100, BillingService Unavailable.]";
        assertEquals(Arrays.asList("queryInventoryFailed" + unavailable, "queryPurchasesFailed" + unavailable,
                "purchaseFailed" + unavailable, "consumeFailed" + unavailable, "acknowledgeFailed" + unavailable), events());
    }

    @Test
    public void inventoryOfBothKinds() throws Exception {
        // The unknown in-app ID is dropped rather than failing the query; both products share a
        // price, so reading the first entry does not depend on order.
        UnityBridge.queryInventory(new String[]{"gem", "unknown"}, new String[]{"vip"});
        JSONArray skus = json("queryInventorySucceeded").getJSONArray("Skus");
        assertEquals(new HashSet<String>(Arrays.asList("gem", "vip")), productIds(skus));
        assertEquals(1990000, skus.getJSONObject(0).getLong("price_amount_micros"));

        // A null in-app list with an empty subscription list fails with code 100.
        UnityBridge.queryInventory(null, new String[0]);
        assertEquals(Arrays.asList("queryInventoryFailed [100, skus is not Exist.]"), events());
    }

    @Test
    public void purchasePaidUnpaidUnknownAndPaused() throws Exception {
        // Purchasing needs SkuDetails from an earlier inventory query; events() here discards that
        // result.
        UnityBridge.queryInventory(new String[]{"gem"}, null);
        events();
        JSONObject purchase = buy("gem", Purchase.PurchaseState.PURCHASED);
        assertEquals("gem", purchase.getString("productId"));
        assertFalse(purchase.getString("purchaseToken").isEmpty());
        assertEquals("inapp", purchase.getString("itemType"));
        assertFalse(purchase.getBoolean("isPending"));
        assertEquals("account-1", purchase.getString("accountId"));
        assertEquals("profile-1", purchase.getString("profileId"));

        // Without payNextPurchaseForTest the store answers unpaid, reported as code 1; vip was
        // left out of the inventory, so its purchase fails for lack of SkuDetails.
        UnityBridge.purchase("gem", "account-1", "profile-1");
        assertEquals(Arrays.asList("purchaseFailed [1, Failed to onPurchasesUpdated message: The purchase was not paid.]"), events());
        UnityBridge.purchase("vip", "account-1", "profile-1");
        assertEquals(Arrays.asList("purchaseFailed [100, Did not get the SkuDetail.]"), events());

        // A second purchase started before the first settles is rejected with 100;
        // ensureFinishPausedPurchase then cancels the open purchase with 102 and returns true, and
        // false once nothing is open. mEvents is read directly because both failures arrive
        // without idling the looper.
        UnityBridge.purchase("gem", "account-1", "profile-1");
        UnityBridge.purchase("gem", "account-1", "profile-1");
        assertTrue(UnityBridge.ensureFinishPausedPurchase());
        assertFalse(UnityBridge.ensureFinishPausedPurchase());
        assertEquals("purchaseFailed [100, Purchase processing now.]", mEvents.get(0));
        assertEquals("purchaseFailed [102, Purchase canceled by app pausing.]", mEvents.get(1));
    }

    @Test
    public void subscriptionChangePassesOldTokenAndMode() throws Exception {
        UnityBridge.queryInventory(null, new String[]{"vip", "vip2"});
        events();
        String token = buy("vip", Purchase.PurchaseState.PURCHASED).getString("purchaseToken");

        // Each proration variant passes the old SKU, the token of its earlier purchase and its own
        // ProrationMode into the flow parameters the test store captures; events() discards the
        // unpaid outcomes.
        UnityBridge.purchaseWithTimeProration("vip2", "account-1", "profile-1", "vip");
        events();
        BillingFlowParams params = BillingClient.getLastBillingFlowParamsForTest();
        assertEquals("vip", params.getOldSku());
        assertEquals(token, params.getOldSkuPurchaseToken());
        assertEquals(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION, params.getReplaceSkusProrationMode());

        UnityBridge.purchaseWithChargeProratedPrice("vip2", "account-1", "profile-1", "vip");
        events();
        assertEquals(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE, BillingClient.getLastBillingFlowParamsForTest().getReplaceSkusProrationMode());
        UnityBridge.purchaseWithoutProration("vip2", "account-1", "profile-1", "vip");
        events();
        assertEquals(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION, BillingClient.getLastBillingFlowParamsForTest().getReplaceSkusProrationMode());
        UnityBridge.purchaseWithDeferred("vip2", "account-1", "profile-1", "vip");
        events();
        assertEquals(BillingFlowParams.ProrationMode.DEFERRED, BillingClient.getLastBillingFlowParamsForTest().getReplaceSkusProrationMode());

        // Replacing vip2, which was never bought, fails because no purchase token is known for it.
        UnityBridge.purchaseWithTimeProration("vip", "account-1", "profile-1", "vip2");
        assertEquals(Arrays.asList("purchaseFailed [100, Did not get the PurchaseToken.]"), events());
    }

    @Test
    public void ownedPurchasesConsumeAndAcknowledge() throws Exception {
        UnityBridge.queryInventory(new String[]{"gem"}, new String[]{"vip"});
        events();
        String gemToken = buy("gem", Purchase.PurchaseState.PURCHASED).getString("purchaseToken");
        String vipToken = buy("vip", Purchase.PurchaseState.PURCHASED).getString("purchaseToken");
        // A pending purchase still reports success, flagged with isPending.
        assertTrue(buy("gem", Purchase.PurchaseState.PENDING).getBoolean("isPending"));

        // details of owned products that the last inventory left out are fetched
        UnityBridge.queryInventory(new String[]{"gem"}, null);
        events();
        UnityBridge.queryPurchases();
        JSONObject owned = json("queryPurchasesSucceeded");
        assertEquals(new HashSet<String>(Arrays.asList("gem", "vip")), productIds(owned.getJSONArray("Purchases")));
        // Two entries although gem was bought twice, and Skus carries details for exactly the
        // owned products, vip included.
        assertEquals(2, owned.getJSONArray("Purchases").length());
        assertEquals(productIds(owned.getJSONArray("Purchases")), productIds(owned.getJSONArray("Skus")));
        // Passing a type limits the owned purchases to that kind.
        UnityBridge.queryPurchases("subs");
        assertEquals(new HashSet<String>(Arrays.asList("vip")), productIds(json("queryPurchasesSucceeded").getJSONArray("Purchases")));

        UnityBridge.consume("gem", gemToken);
        JSONObject consumed = json("consumeSucceeded");
        assertEquals("gem", consumed.getString("productId"));
        assertEquals(gemToken, consumed.getString("purchase_token"));
        // Consuming the same token again fails with code 8, item not owned.
        UnityBridge.consume("gem", gemToken);
        assertEquals(Arrays.asList("consumeFailed [8, Failed to consume message: Item not owned.]"), events());

        UnityBridge.acknowledge("vip", vipToken);
        assertEquals("vip", json("acknowledgeSucceeded").getString("productId"));
        // already acknowledged: answered at once, without a request to the store
        UnityBridge.acknowledge("vip", vipToken);
        // mEvents is read without idling, so the second success arrived synchronously; its JSON
        // carries only the productId.
        assertEquals(Arrays.asList("acknowledgeSucceeded [{\"productId\":\"vip\"}]"), mEvents);
    }
}
