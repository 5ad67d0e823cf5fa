/*
 * Billing results reach Unity through these callbacks. Each operation has its own pair: setup,
 * inventory query, purchase query, purchase, consume and acknowledge. The success side of most
 * pairs carries a JSON string, and the failure side carries an int response code and a message.
 * Two purchaseSucceeded overloads let a result be reported with or without the purchase data.
 */
package com.mellelia.jackpot.billing;

/**
 * Callbacks of BillingService, implemented by the Unity scripts. Failures carry a store response
 * code or one of BillingService's own codes (100, 102), with a message.
 */
public interface BillingListener {
    void setupSucceeded();

    void setupFailed(int responseCode, String message);

    /**
     * @param json {"Skus":[...]} with the details of the queried products
     */
    void queryInventorySucceeded(String json);

    void queryInventoryFailed(int responseCode, String message);

    /**
     * @param json {"Purchases":[...],"Skus":[...]} with the owned purchases and their details
     */
    void queryPurchasesSucceeded(String json);

    void queryPurchasesFailed(int responseCode, String message);

    /**
     * A successful purchase result without a purchase list.
     */
    void purchaseSucceeded();

    /**
     * @param json the purchase with its item type
     */
    void purchaseSucceeded(String json);

    void purchaseFailed(int responseCode, String message);

    /**
     * @param json {"productId":..,"purchase_token":..}
     */
    void consumeSucceeded(String json);

    void consumeFailed(int responseCode, String message);

    /**
     * @param json {"productId":..}
     */
    void acknowledgeSucceeded(String json);

    void acknowledgeFailed(int responseCode, String message);
}
