/*
 * Wraps the billing client library as a single shared object that reports every outcome to a
 * listener as response codes, messages or JSON strings. startSetup must run first: it stores the
 * listener, builds the client and connects. executeServiceRequest then runs each request at once
 * while connected, and reconnects first when not. queryInventory loads product details into a
 * shared map one product type at a time, and purchase needs those details before it opens the
 * purchase UI; the result comes back in onPurchasesUpdated. queryPurchases works through its
 * product types in turn, keeps purchased items, fetches any missing details and builds one JSON
 * result.
 */
package com.mellelia.jackpot.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// BillingClientのラッパーとして振る舞います
public enum BillingService implements PurchasesUpdatedListener {
    /**
     * The single enum constant makes the service one object for the whole process, so the fields
     * below hold state that every caller shares.
     */
    INSTANCE;

    static final String TAG = "BillingService";

    /**
     * Top-level keys of the JSON returned by queryPurchasesToJsonString and skusToJsonString.
     */
    static final String JSON_PURCHASES = "Purchases";
    static final String JSON_SKUS = "Skus";

    /**
     * Response codes for errors found by this class rather than by the billing library; 102 is
     * used only by ensureFinishPausedPurchase.
     */
    static final int BILLING_SERVICE_ERROR = 100;
    static final int PURCHASE_CANCELED_BY_APP_PAUSING = 102;

    /**
     * Lets a request wait for a connection: startServiceConnection calls execute after a
     * successful setup, or connectionFailed with the library's response code.
     */
    private interface BillingExecuteListener {
        /**
         * 課金サービスのセットアップ後、実行されます。
         */
        public void execute();

        /**
         * 課金サービスのセットアップに失敗した場合に呼ばれます。
         * @param responseCode
         * @param message
         */
        public void connectionFailed(int responseCode, String message);
    }

    /**
     * Target of every result callback, set by startSetup; the public methods call it without a
     * null check, so startSetup has to run before them.
     */
    private BillingListener mListener;
    /**
     * Product details keyed by product ID, filled by both details listeners and emptied at the
     * start of each queryInventory call. purchase refuses any ID not found here, and purchase JSON
     * takes its itemType from here.
     */
    private HashMap<String, SkuDetails> mSkuDetailsArrayMap = new HashMap<>();

    /**
     * Null before startSetup and after dispose; most public methods check it and report
     * BILLING_SERVICE_ERROR with "BillingService Unavailable."
     */
    private BillingClient mBillingClient;
    /**
     * Set only by the connection callbacks; executeServiceRequest reads it to choose between
     * running a request now and connecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Activity taken at setup; launchBillingFlow opens the purchase UI on it.
     */
    private Activity mUnityActivity;
    private boolean mDebugLog = false;
    /**
     * Allows one purchase at a time: purchase sets it, and the purchase failure paths,
     * onPurchasesUpdated, a failed connection and ensureFinishPausedPurchase clear it.
     */
    private boolean mIsInPurchase = false;

    /**
     * One pending details query: the product IDs and the product type they are sent with.
     */
    class QuerySku {
        private String[] skus;
        private String skuType;

        QuerySku(String[] skus, String skuType){
            this.skus = skus;
            this.skuType = skuType;
        }
    }

    /**
     * Product types that queryInventory still has to query; the next one is polled only after the
     * previous response has arrived.
     */
    private Queue<QuerySku> mQuerySkus = new ArrayDeque<>();
    /**
     * Purchase types that the current queryPurchases run still has to query, in order.
     */
    private Queue<String> mQueryPurchaseSkuTypes = new ArrayDeque<>();
    /**
     * Purchases in the PURCHASED state collected across every type of one queryPurchases run;
     * emptied when a run starts.
     */
    private List<Purchase> mPurchasesList = new ArrayList<>();

    /**
     * デバッグログ出力の有無を切り替えます。
     * @param debugLog デバッグログを出力する場合true
     */
    // region ログ関連
    public void enableLogging(boolean debugLog) {
        mDebugLog = debugLog;
    }

    /**
     * Debug output depends on enableLogging; logError always writes.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    private void logError(String msg) {
        Log.e(TAG, "**** Error: " + msg);
    }
    // endregion

    /**
     * 購入処理結果等に応答します。
     * @param billingResult 課金サービスからのレスポンスコードおよびデバッグ用メッセージを含むオブジェクト。
     * @param purchases 購入された製品のList。nullの場合があります。
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null client here means dispose ran after the purchase started, so failure is reported
        // whatever billingResult says.
        if (mBillingClient == null) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            // 購入中フラグを解除します
            mIsInPurchase = false;
            return;
        }

        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            logDebug("Successful purchase.");

            // An OK result without a list yields one success call with no payload. Otherwise each
            // purchase gets its own callback, so an update with two purchases produces two calls.
            if (purchases == null) {
                mListener.purchaseSucceeded();
            } else {
                for (Purchase purchase : purchases) {
                    // itemType stays null when this product's details were not loaded, for example
                    // because queryInventory did not include its ID.
                    String skuType = null;
                    if (mSkuDetailsArrayMap.containsKey(purchase.getSku())) {
                        skuType = mSkuDetailsArrayMap.get(purchase.getSku()).getType();
                    }
                    JSONObject json = getPurchaseWithItemTypeJson(purchase, skuType);
                    if (json == null) {
                        mListener.purchaseFailed(
                            BILLING_SERVICE_ERROR,
                            "Json Parse Error."
                        );
                    } else {
                        mListener.purchaseSucceeded(
                            json.toString()
                        );
                    }
                }
            }
        } else {
            // ユーザによるキャンセル等の購入失敗
            mListener.purchaseFailed(
                billingResult.getResponseCode(),
                createFailedMessageFromBillingResult("onPurchasesUpdated", billingResult.getDebugMessage())
            );
        }
        // Cleared on both the success and failure branches so the next purchase call is accepted.
        mIsInPurchase = false;
    }

    /**
     * アプリの一時停止により完了しなかった購入処理を、失敗として終了させます。
     * @return 購入処理中だったため終了させた場合true、その他の場合false。
     */
    public boolean ensureFinishPausedPurchase() {
        logDebug("Ensure finish paused purchase.");
        // Returns true only when a client exists and a purchase is marked in progress. It then
        // reports code 102 and clears the flag so a new purchase can start.
        if (mBillingClient == null) {
            // 課金サービス未セットアップの場合
            return false;
        }
        if (!mIsInPurchase) {
            // 購入処理中でない場合
            return false;
        }

        mListener.purchaseFailed(
            PURCHASE_CANCELED_BY_APP_PAUSING,
            "Purchase canceled by app pausing."
        );

        mIsInPurchase = false;
        return true;
    }

    /**
     * 課金サービスのセットアップを開始します。
     * @param listener 完了通知先
     */
    public void startSetup(BillingListener listener) {
        logDebug("Starting setup.");
        // Each call replaces the listener, so results from calls already pending go to the newest
        // listener.
        mListener = listener;

        mUnityActivity = UnityPlayer.currentActivity;

        // Registering this object as the purchases listener routes purchase results to
        // onPurchasesUpdated. enablePendingPurchases allows purchases in the PENDING state, which
        // the JSON reports as isPending.
        mBillingClient = BillingClient.newBuilder(mUnityActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Connects at once: setup success reaches setupSucceeded, and setup failure reaches
        // setupFailed with the library's code and "Billing Setup Failure."
        startServiceConnection(new BillingExecuteListener() {
            @Override
            public void execute() {
                mListener.setupSucceeded();
            }

            @Override
            public void connectionFailed(int responseCode, String message) {
                mListener.setupFailed(responseCode, message);
            }
        });
    }

    /**
     * 購入処理を開始します。
     * @param productId 購入する製品のID
     * @param accountId ゲームやアプリ内におけるユーザの識別情報。
     * @param profileId 1つのアカウントに対して複数のユーザがいる場合に、それらを識別するために使用します。
     */
    public void purchase(String productId, String accountId, String profileId) {
        // With a null old product ID the proration mode has no effect, because the private
        // purchase applies it only in the old-product branch.
        purchase(
            productId,
            accountId,
            profileId,
            null,
            BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION
        );
    }

    /**
     * プロレーション「日数調整あり：即時」での購入処理を開始します。
     * @param productId 購入する製品のID
     * @param accountId ゲームやアプリ内におけるユーザの識別情報。
     * @param profileId 1つのアカウントに対して複数のユーザがいる場合に、それらを識別するために使用します。
     * @param oldProductId アップグレード/ダウングレードする既存の製品のID
     */
    public void purchaseWithTimeProration(String productId, String accountId, String profileId, String oldProductId) {
        purchase(
            productId,
            accountId,
            profileId,
            oldProductId,
            BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION
        );
    }

    /**
     * プロレーション「日数調整なし：即時」での購入処理を開始します。
     * @param productId 購入する製品のID
     * @param accountId ゲームやアプリ内におけるユーザの識別情報。
     * @param profileId 1つのアカウントに対して複数のユーザがいる場合に、それらを識別するために使用します。
     * @param oldProductId アップグレード/ダウングレードする既存の製品のID
     */
    public void purchaseWithoutProration(String productId, String accountId, String profileId, String oldProductId) {
        // The public purchase variants differ only in the proration mode they pass; each one needs
        // oldProductId to name a subscription the user currently owns.
        purchase(
            productId,
            accountId,
            profileId,
            oldProductId,
            BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION
        );
    }

    /**
     * プロレーション「差額課金：即時」での購入処理を開始します。
     * @param productId 購入する製品のID
     * @param accountId ゲームやアプリ内におけるユーザの識別情報。
     * @param profileId 1つのアカウントに対して複数のユーザがいる場合に、それらを識別するために使用します。
     * @param oldProductId アップグレード/ダウングレードする既存の製品のID
     */
    public void purchaseWithChargeProratedPrice(String productId, String accountId, String profileId, String oldProductId) {
        purchase(
            productId,
            accountId,
            profileId,
            oldProductId,
            BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE
        );
    }

    /**
     * プロレーション「次の請求日から」での購入処理を開始します。
     * @param productId 購入する製品のID
     * @param accountId ゲームやアプリ内におけるユーザの識別情報。
     * @param profileId 1つのアカウントに対して複数のユーザがいる場合に、それらを識別するために使用します。
     * @param oldProductId アップグレード/ダウングレードする既存の製品のID
     */
    public void purchaseWithDeferred(String productId, String accountId, String profileId, String oldProductId) {
        purchase(
            productId,
            accountId,
            profileId,
            oldProductId,
            BillingFlowParams.ProrationMode.DEFERRED
        );
    }

    /**
     * The checks run in this order: client exists, no purchase in progress, details loaded, then
     * the old product's details and purchase token. The first failing check reports
     * BILLING_SERVICE_ERROR with its own message.
     */
    private void purchase(String productId, String accountId, String profileId, String oldProductId, int prorateMode) {
        if (mBillingClient == null) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }

        // The flag is left unchanged here because it belongs to the purchase already under way.
        if (mIsInPurchase) {
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Purchase processing now.");
            return;
        }

        // Set before the remaining checks, so every early return below must clear it again.
        mIsInPurchase = true;

        // Details come only from an earlier queryInventory; a later queryInventory call empties
        // the map, so an ID it leaves out can no longer be bought.
        if (!mSkuDetailsArrayMap.containsKey(productId)){
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the SkuDetail.");
            mIsInPurchase = false;
            return;
        }

        if (oldProductId != null && !mSkuDetailsArrayMap.containsKey(oldProductId)){
            mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the OldSkuDetail.");
            mIsInPurchase = false;
            return;
        }

        final BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder()
            .setSkuDetails(mSkuDetailsArrayMap.get(productId));

        // profileId is attached only together with an accountId; a profile without an account is
        // dropped.
        if (accountId != null) {
            billingFlowParamsBuilder.setObfuscatedAccountId(accountId);
            if (profileId != null) {
                billingFlowParamsBuilder.setObfuscatedProfileId(profileId);
            }
        }

        if (oldProductId != null) {
            // The old subscription's token is looked up with a synchronous query of subscription
            // purchases, and the first purchase whose SKU matches oldProductId is used.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the Purchase Information.");
                mIsInPurchase = false;
                return;
            }

            String oldPurchaseToken = null;
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (oldProductId.equals(purchase.getSku())) {
                    oldPurchaseToken = purchase.getPurchaseToken();
                    break;
                }
            }
            if (oldPurchaseToken == null) {
                mListener.purchaseFailed(BILLING_SERVICE_ERROR, "Did not get the PurchaseToken.");
                mIsInPurchase = false;
                return;
            }
            // Only this branch sets the replaced SKU and the proration mode.
            billingFlowParamsBuilder.setOldSku(oldProductId, oldPurchaseToken)
                .setReplaceSkusProrationMode(prorateMode);
        }

        purchaseRequest(billingFlowParamsBuilder.build());
    }

    /**
     * The outcome reaches the listener through onPurchasesUpdated; a non-OK result from
     * launchBillingFlow is only logged here.
     */
    private void purchaseRequest(final BillingFlowParams billingFlowParams) {
        // 接続済みでない場合は接続後に購入フローを開始
        executeServiceRequest(new BillingExecuteListener() {
            @Override
            public void execute() {
                BillingResult result = mBillingClient.launchBillingFlow(mUnityActivity, billingFlowParams);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logError("Failed to launchBillingFlow. code: " + result.getResponseCode() + " message:" + result.getDebugMessage());
                }
            }

            @Override
            public void connectionFailed(int responseCode, String message) {
                // A connection failure ends this attempt, so the flag is cleared and the next
                // purchase can start.
                mListener.purchaseFailed(responseCode, message);
                mIsInPurchase = false;
            }
        });
    }

    /**
     * 消費型アイテムの消費処理を開始します。
     * @param productId 消費する製品のID
     * @param purchaseToken 購入時に取得したトークン
     */
    public void consume(String productId, String purchaseToken) {
        // Passes a null payload; the three-argument overload never reads it.
        consume(
            productId,
            purchaseToken,
            null
        );
    }

    /**
     * 消費型アイテムの消費処理を開始します。
     * @param productId 消費する製品のID
     * @param purchaseToken purchaseSucceededで取得したトークン
     * @param developerPayload 未使用
     */
    public void consume(final String productId, final String purchaseToken, String developerPayload) {
        logDebug("Consuming token:" + purchaseToken + " sku:" + productId);
        // Unlike purchase, no in-progress flag is used here, so several consume calls can be
        // pending at once.
        if (mBillingClient == null) {
            mListener.consumeFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }

        // productId is captured because the consume callback returns only the token, and the
        // result JSON needs both values.
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                logDebug("Consume finished.");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The JSON takes the form {"productId":"coin100","purchase_token":"abc"}; note
                    // the snake_case key, unlike purchaseToken in the purchase JSON.
                    String consumeResult = consumeResultToJsonString(productId, outToken);
                    if (consumeResult == null) {
                        mListener.consumeFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
                    } else {
                        mListener.consumeSucceeded(consumeResult);
                    }
                } else {
                    mListener.consumeFailed(
                        billingResult.getResponseCode(),
                        createFailedMessageFromBillingResult("consume", billingResult.getDebugMessage())
                    );
                }
            }
        };

        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();

        // Consumption is sent only once a connection exists; a failed connection goes to
        // consumeFailed.
        executeServiceRequest(new BillingExecuteListener() {
            @Override
            public void execute() {
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }

            @Override
            public void connectionFailed(int responseCode, String message) {
                mListener.consumeFailed(responseCode, message);
            }
        });
    }

    /**
     * Returns null only if JSONObject.put throws, which callers report as "Json Parse Error."
     */
    private String consumeResultToJsonString(String productId, String purchaseToken){
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("purchase_token", purchaseToken);
            return json.toString();
        } catch (JSONException e){
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 定期購読アイテムの確認(承認)処理を開始します。
     * @param productId 購入する製品のID
     * @param purchaseToken 購入時に取得したトークン
     */
    public void acknowledge(String productId, String purchaseToken) {
        // Passes a null payload; the three-argument overload never reads it.
        acknowledge(
            productId,
            purchaseToken,
            null
        );
    }

    /**
     * 定期購読アイテムの確認(承認)処理を開始します。
     * @param productId 購入する製品のID
     * @param purchaseToken purchaseSucceededで取得したトークン
     * @param developerPayload 未使用
     */
    public void acknowledge(final String productId, final String purchaseToken, String developerPayload) {
        logDebug("Acknowledge token:" + purchaseToken + " sku:" + productId);
        if (mBillingClient == null) {
            mListener.acknowledgeFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }
        // A synchronous subscription query runs first. A purchase that matches both token and SKU
        // and is already acknowledged succeeds at once, without calling the library.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mListener.acknowledgeFailed(result.getResponseCode(), "query purchases failed from acknowledge.");
            return;
        }
        // Only subscription purchases are searched, so an in-app token never takes this shortcut
        // and always goes on to acknowledgePurchase.
        for (Purchase p : result.getPurchasesList()) {
            if (purchaseToken.equals(p.getPurchaseToken()) && productId.equals(p.getSku())) {
                if (p.isAcknowledged()) {
                    logDebug("already acknowledged.");
                    String acknowledgeResult = acknowledgeResultToJsonString(productId);
                    if (acknowledgeResult == null) {
                        mListener.acknowledgeFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
                    } else {
                        mListener.acknowledgeSucceeded(acknowledgeResult);
                    }
                    return;
                }
            }
        }

        // Success returns JSON holding only the product ID, the same shape as the
        // already-acknowledged path above.
        final AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                logDebug("Acknowledge finished.");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String acknowledgeResult = acknowledgeResultToJsonString(productId);
                    if (acknowledgeResult == null) {
                        mListener.acknowledgeFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
                    } else {
                        mListener.acknowledgeSucceeded(acknowledgeResult);
                    }
                } else {
                    mListener.acknowledgeFailed(
                        billingResult.getResponseCode(),
                        createFailedMessageFromBillingResult("acknowledge", billingResult.getDebugMessage())
                    );
                }
            }
        };
        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();

        // The acknowledge request runs only once connected; a failed connection goes to
        // acknowledgeFailed.
        executeServiceRequest(new BillingExecuteListener() {
            @Override
            public void execute() {
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
            }

            @Override
            public void connectionFailed(int responseCode, String message) {
                mListener.acknowledgeFailed(responseCode, message);
            }
        });
    }

    /**
     * A null or empty debug message becomes "none.", so ("consume", "") gives "Failed to consume
     * message: none."
     */
    private String createFailedMessageFromBillingResult(String action, String debugMessage){
        return String.format(
            "Failed to %s message: %s",
            action,
            debugMessage == null || debugMessage.isEmpty() ? "none." : debugMessage
        );
    }

    /**
     * Builds {"productId":"<id>"}; returns null only if put throws.
     */
    private String acknowledgeResultToJsonString(String productId){
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            return json.toString();
        } catch (JSONException e){
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 課金サービスが準備済みであれば切断し、BillingClientを破棄します。
     */
    public void dispose() {
        logDebug("Disposing the BillingClient.");
        // endConnection is called only when the client is ready, but the reference is cleared
        // either way, so later calls report "BillingService Unavailable."
        if ((mBillingClient != null)) {
            if (mBillingClient.isReady()) {
                mBillingClient.endConnection();
            }
            mBillingClient = null;
        }
    }

    /**
     * InAppPurchaseおよびSubscriptionの製品リストをSkuDetailsの配列として取得します。
     * @param inAppSkus InAppPurchaseの製品リスト
     * @param subsSkus Subscriptionの製品リスト
     */
    public void queryInventory(String[] inAppSkus, String[] subsSkus) {
        logDebug("Querying inventory.");
        // The map is emptied before the client check, so even a call that fails right away
        // discards details loaded earlier.
        mQuerySkus.clear();
        mSkuDetailsArrayMap.clear();

        if (mBillingClient == null) {
            mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }

        // For in-app IDs {"a"} and subscription IDs {"s"}, the queue becomes [INAPP, SUBS]. INAPP
        // is polled here and SUBS in mSkuDetailsResponseListener, and the success callback fires
        // only after both queries.
        if (inAppSkus != null && inAppSkus.length > 0) {
            mQuerySkus.add(new QuerySku(inAppSkus, BillingClient.SkuType.INAPP));
        }
        if (subsSkus != null && subsSkus.length > 0) {
            mQuerySkus.add(new QuerySku(subsSkus, BillingClient.SkuType.SUBS));
        }

        // A null or empty array for both types fails without contacting the library.
        if (mQuerySkus.size() == 0) {
            mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "skus is not Exist.");
            return;
        }

        QuerySku querySku = mQuerySkus.poll();
        if (querySku != null) {
            queryInventory(querySku.skus, querySku.skuType);
        } else {
            mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "query sku is not Exist.");
        }
    }

    /**
     * Sends one type's IDs through executeServiceRequest; the response arrives in
     * mSkuDetailsResponseListener, which continues the chain.
     */
    private void queryInventory(final String[] skus, final String skuType) {
        logDebug("Querying(skus) Type " + skuType + ":");
        for (String s : skus) {
            logDebug(s);
        }

        executeServiceRequest(new BillingExecuteListener() {
            @Override
            public void execute() {
                List<String> skuList = Arrays.asList(skus);
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList).setType(skuType).build();
                mBillingClient.querySkuDetailsAsync(skuDetailsParams, mSkuDetailsResponseListener);
            }

            @Override
            public void connectionFailed(int responseCode, String message) {
                mListener.queryInventoryFailed(responseCode, message);
            }
        });
    }

    private void execQueryPurchases(String purchaseType) {
        // A synchronous query on the current client. A non-OK result reports "Resume Error." and
        // ends the whole run, so types still queued are not queried.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(purchaseType);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mListener.queryPurchasesFailed(result.getResponseCode(), "Resume Error.");
            return;
        }

        // 購入済み状態のもののみ保持する
        for (Purchase purchase : result.getPurchasesList()) {
            // Only PURCHASED entries are kept. Pending and other states are logged and dropped, so
            // isPending is always false in queryPurchases output.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                mPurchasesList.add(purchase);
            } else {
                logDebug("PurchaseState num is " + purchase.getPurchaseState() + ". not purchased.");
            }
        }

        // The list covers purchases gathered for earlier types too; any whose details are already
        // in the map are skipped, whether they were loaded by queryInventory or by an earlier step
        // of this run.
        final List<String> skuList = new ArrayList<>();

        // SkuDetail未取得の製品IDを集める
        for (Purchase purchase : mPurchasesList) {
            if (mSkuDetailsArrayMap.containsKey(purchase.getSku())) {
                continue;
            }
            skuList.add(purchase.getSku());
        }

        if (skuList.size() > 0) {
            // 未取得のSkuDetailを取得
            executeServiceRequest(new BillingExecuteListener() {
                @Override
                public void execute() {
                    SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(purchaseType).build();
                    mBillingClient.querySkuDetailsAsync(skuDetailsParams, mSkuDetailsResponseFromQueryPurchasesListener);
                }

                @Override
                public void connectionFailed(int responseCode, String message) {
                    mListener.queryPurchasesFailed(responseCode, message);
                }
            });
        } else {
            // With no details missing, the run moves straight to the next type or to the final
            // JSON.
            queryPurchasesFinished();
        }
    }

    /**
     * Handles inventory responses. An error ends the run, and the leftover queue is cleared by the
     * next queryInventory. On success the details are stored and the next queued type is queried.
     */
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            logDebug("querySkuDetailsAsync finished.");
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mListener.queryInventoryFailed(billingResult.getResponseCode(),
                    createFailedMessageFromBillingResult("querySkuDetailsAsync", billingResult.getDebugMessage()));
            } else {
                for (SkuDetails sd : skuDetailsList) {
                    mSkuDetailsArrayMap.put(sd.getSku(), sd);
                }

                if (mQuerySkus.size() > 0) {
                    QuerySku querySku = mQuerySkus.poll();
                    if (querySku != null) {
                        queryInventory(querySku.skus, querySku.skuType);
                        return;
                    }
                }

                // The JSON lists every product in the map in HashMap order, not the order of the
                // requested IDs.
                String jsonStr = skusToJsonString(mSkuDetailsArrayMap.values());
                if (jsonStr == null) {
                    mListener.queryInventoryFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
                } else {
                    mListener.queryInventorySucceeded(jsonStr);
                }
            }
        }
    };

    /**
     * InAppPurchaseおよびSubscriptionの購入済み製品を問い合わせます。
     */
    public void queryPurchases() {
        logDebug("queryPurchases.");
        // Queue and list are emptied before the client check, so a failed call also drops the
        // results of an earlier run.
        mQueryPurchaseSkuTypes.clear();
        mPurchasesList.clear();
        if (mBillingClient == null) {
            mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }

        // In-app purchases are queried first, then subscriptions; both end up in one combined
        // result.
        mQueryPurchaseSkuTypes.add(BillingClient.SkuType.INAPP);
        mQueryPurchaseSkuTypes.add(BillingClient.SkuType.SUBS);
        requestQueryPurchases();
    }

    /**
     * 指定した種別の購入済み製品を問い合わせます。
     * @param skuType InAppPurchase(inapp)かSubscription(subs)を指定します。
     */
    public void queryPurchases(String skuType) {
        logDebug("queryPurchases.");
        mQueryPurchaseSkuTypes.clear();
        mPurchasesList.clear();
        if (mBillingClient == null) {
            mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "BillingService Unavailable.");
            return;
        }

        // The string is passed to the library unchanged as the purchase and details type.
        mQueryPurchaseSkuTypes.add(skuType);
        requestQueryPurchases();
    }

    /**
     * Connects if needed, then queries the first queued type; later types are polled by
     * queryPurchasesFinished.
     */
    private void requestQueryPurchases(){
        // キューの先頭の種別から購入情報を問い合わせる
        executeServiceRequest(new BillingExecuteListener() {
            @Override
            public void execute() {
                String skuType = mQueryPurchaseSkuTypes.poll();
                if (skuType != null) {
                    execQueryPurchases(skuType);
                } else {
                    mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "query purchase sku type is not Exist.");
                }
            }

            @Override
            public void connectionFailed(int responseCode, String message) {
                mListener.queryPurchasesFailed(responseCode, message);
            }
        });
    }

    /**
     * Used only for details fetched during queryPurchases; it stores them in the shared map and
     * then continues the purchases chain.
     */
    private SkuDetailsResponseListener mSkuDetailsResponseFromQueryPurchasesListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            logDebug("querySkuDetailsAsync finished.");
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mListener.queryPurchasesFailed(billingResult.getResponseCode(),
                    createFailedMessageFromBillingResult("querySkuDetailsAsync", billingResult.getDebugMessage()));
            } else {
                for (SkuDetails sd : skuDetailsList) {
                    mSkuDetailsArrayMap.put(sd.getSku(), sd);
                }

                queryPurchasesFinished();
            }
        }
    };

    /**
     * Drives the chain: execQueryPurchases leads here, either directly or after a details fetch,
     * and this method runs the next type. With [INAPP, SUBS] queued, it runs twice before building
     * the JSON.
     */
    private void queryPurchasesFinished(){
        if (mQueryPurchaseSkuTypes.size() > 0) {
            String skuType = mQueryPurchaseSkuTypes.poll();
            if (skuType != null) {
                execQueryPurchases(skuType);
                return;
            }
        }

        // Any purchase whose details are still missing makes the whole result null, which is
        // reported as "Json Parse Error."
        String jsonStr = queryPurchasesToJsonString(mPurchasesList);

        if (jsonStr == null) {
            mListener.queryPurchasesFailed(BILLING_SERVICE_ERROR, "Json Parse Error.");
        } else {
            mListener.queryPurchasesSucceeded(jsonStr);
        }
    }

    /**
     * Each call registers a new state listener. Success runs the waiting request, and failure
     * passes the library's code with "Billing Setup Failure."
     */
    private void startServiceConnection(final BillingExecuteListener billingExecuteListener) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                logDebug("Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    logDebug("Setup Success.");
                    billingExecuteListener.execute();
                } else {
                    mIsServiceConnected = false;
                    billingExecuteListener.connectionFailed(billingResult.getResponseCode(), "Billing Setup Failure.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Service Disconnected.");
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Every request path except setup goes through here, so a dropped connection is restored on
     * demand before the request runs.
     */
    private void executeServiceRequest(BillingExecuteListener billingExecuteListener) {
        if (mIsServiceConnected) {
            billingExecuteListener.execute();
        } else {
            startServiceConnection(billingExecuteListener);
        }
    }

    /**
     * Produces {"Purchases":[...],"Skus":[...]}, where entry i of both arrays belongs to the same
     * purchase, so a product bought twice appears twice in Skus.
     */
    private String queryPurchasesToJsonString(List<Purchase> purchases) {
        try {
            JSONObject json = new JSONObject();
            JSONArray purchasesJsonArray = new JSONArray();
            JSONArray skusJsonArray = new JSONArray();
            for (Purchase purchase : purchases) {
                SkuDetails skuDetails = mSkuDetailsArrayMap.get(purchase.getSku());
                if (skuDetails == null) {
                    logError("mSkuDetailsArrayMap does not contain sku: " + purchase.getSku());
                    return null;
                }

                JSONObject purchaseJson = getPurchaseWithItemTypeJson(purchase, skuDetails.getType());
                if (purchaseJson == null) {
                    return null;
                }
                purchasesJsonArray.put(purchaseJson);

                JSONObject skuDetailsJson = getSkuDetailsJson(skuDetails);
                if (skuDetailsJson == null) {
                    return null;
                }
                skusJsonArray.put(skuDetailsJson);
            }
            json.put(JSON_PURCHASES, purchasesJsonArray);
            json.put(JSON_SKUS, skusJsonArray);
            return json.toString();
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Produces {"Skus":[...]}; an empty collection gives {"Skus":[]}.
     */
    private String skusToJsonString(Collection<SkuDetails> skuDetailsArray) {
        try {
            JSONArray skusJsonArray = new JSONArray();
            for (SkuDetails skuDetails : skuDetailsArray) {
                JSONObject json = getSkuDetailsJson(skuDetails);
                if (json == null) {
                    return null;
                }
                skusJsonArray.put(json);
            }

            JSONObject json = new JSONObject();
            json.put(JSON_SKUS, skusJsonArray);
            return json.toString();
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shared by purchase updates and queryPurchases. JSONObject.put with a null value removes the
     * key, so a null itemType leaves out the itemType field.
     */
    private JSONObject getPurchaseWithItemTypeJson(Purchase p, String itemType) {
        try {
            JSONObject json = new JSONObject();

            json.put("orderId", p.getOrderId());
            json.put("packageName", p.getPackageName());
            json.put("productId", p.getSku());
            json.put("purchaseTime", p.getPurchaseTime());
            json.put("purchaseToken", p.getPurchaseToken());
            json.put("developerPayload", p.getDeveloperPayload());
            json.put("autoRenewing", p.isAutoRenewing());
            json.put("acknowledged", p.isAcknowledged());

            json.put("originalJson", p.getOriginalJson());
            json.put("signature", p.getSignature());
            json.put("itemType", itemType);
            json.put("isPending", p.getPurchaseState() == Purchase.PurchaseState.PENDING);
            AccountIdentifiers accountIdentifiers = p.getAccountIdentifiers();
            // Empty strings are used when the purchase has no account identifiers, so the keys are
            // present either way.
            String accountId = "";
            String profileId = "";
            if(accountIdentifiers != null){
                accountId = accountIdentifiers.getObfuscatedAccountId();
                profileId = accountIdentifiers.getObfuscatedProfileId();
            }
            json.put("accountId", accountId);
            json.put("profileId", profileId);

            return json;
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }
    }

    /**
     * price is the store's display string, while price_amount_micros is the price times 1,000,000,
     * so 1.99 gives 1990000.
     */
    private JSONObject getSkuDetailsJson(SkuDetails item) {
        JSONObject json = new JSONObject();

        try {
            json.put("productId", item.getSku());
            json.put("type", item.getType());
            json.put("price", item.getPrice());
            json.put("price_amount_micros", item.getPriceAmountMicros());
            json.put("price_currency_code", item.getPriceCurrencyCode());
            json.put("title", item.getTitle());
            json.put("description", item.getDescription());
        } catch (JSONException e) {
            logError("Json Parse Error: " + e.getMessage());
            return null;
        }

        return json;
    }
}
