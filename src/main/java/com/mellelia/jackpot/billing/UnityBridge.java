/*
 * Static entry points that forward each call to the shared BillingService.INSTANCE. Query, consume
 * and acknowledge calls are posted to the UI thread of UnityPlayer.currentActivity, so they return
 * at once and the work runs later. Logging, setup, dispose, the purchase calls and
 * ensureFinishPausedPurchase run on the caller's thread.
 */
package com.mellelia.jackpot.billing;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    public static void enableLogging(boolean enabled)
    {
        BillingService.INSTANCE.enableLogging(enabled);
    }

    public static void startSetup(BillingListener listener)
    {
        BillingService.INSTANCE.startSetup(listener);
    }

    public static void dispose()
    {
        BillingService.INSTANCE.dispose();
    }

    /**
     * The arrays are read when the posted runnable runs, not when this method returns. A caller
     * that refills them in between changes what gets queried.
     */
    public static void queryInventory(final String[] itemSkus, final String[] subSkus)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.queryInventory(itemSkus, subSkus);
            }
        });
    }

    /**
     * Same posting as the overload below, but it passes no SKU type, so BillingService picks what
     * to query.
     */
    public static void queryPurchases()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.queryPurchases();
            }
        });
    }

    public static void queryPurchases(final String skuType)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.queryPurchases(skuType);
            }
        });
    }

    /**
     * Runs on the caller's thread. Unlike the queries, it is not posted to the UI thread.
     */
    public static void purchase(final String skuId, final String skuType, final String consumingOrder)
    {
        BillingService.INSTANCE.purchase(skuId, skuType, consumingOrder);
    }

    /**
     * This and the next three calls take the same arguments and differ only in which
     * BillingService purchase method they call.
     */
    public static void purchaseWithChargeProratedPrice(final String skuId, final String oldSkuId, final String oldPurchaseToken, final String consumingOrder)
    {
        BillingService.INSTANCE.purchaseWithChargeProratedPrice(skuId, oldSkuId, oldPurchaseToken, consumingOrder);
    }

    public static void purchaseWithDeferred(final String skuId, final String oldSkuId, final String oldPurchaseToken, final String consumingOrder)
    {
        BillingService.INSTANCE.purchaseWithDeferred(skuId, oldSkuId, oldPurchaseToken, consumingOrder);
    }

    public static void purchaseWithTimeProration(final String skuId, final String oldSkuId, final String oldPurchaseToken, final String consumingOrder)
    {
        BillingService.INSTANCE.purchaseWithTimeProration(skuId, oldSkuId, oldPurchaseToken, consumingOrder);
    }

    public static void purchaseWithoutProration(final String skuId, final String oldSkuId, final String oldPurchaseToken, final String consumingOrder)
    {
        BillingService.INSTANCE.purchaseWithoutProration(skuId, oldSkuId, oldPurchaseToken, consumingOrder);
    }

    /**
     * Posted to the UI thread. Any outcome arrives later through BillingService, not as a return
     * value.
     */
    public static void consume(final String consumingOrder, final String purchaseToken)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.consume(consumingOrder, purchaseToken);
            }
        });
    }

    public static void consume(final String consumingOrder, final String purchaseToken, final String developerPayload)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.consume(consumingOrder, purchaseToken, developerPayload);
            }
        });
    }

    public static void acknowledge(final String consumingOrder, final String purchaseToken)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.acknowledge(consumingOrder, purchaseToken);
            }
        });
    }

    public static void acknowledge(final String consumingOrder, final String purchaseToken, final String developerPayload)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingService.INSTANCE.acknowledge(consumingOrder, purchaseToken, developerPayload);
            }
        });
    }

    /**
     * Runs on the caller's thread, so its result is returned at once.
     */
    public static boolean ensureFinishPausedPurchase()
    {
        return BillingService.INSTANCE.ensureFinishPausedPurchase();
    }

    /**
     * UnityPlayer.currentActivity must be set before any posted call. If it is null, the caller's
     * thread throws NullPointerException here.
     */
    private static void runOnUiThread(Runnable runnable)
    {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }
}
