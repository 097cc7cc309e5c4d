/*
 * Stand-in for the Google Play in-app billing helper IabHelper: billing is available and answers unpaid.
 * The store knows the products of /iab/products.csv on the class path (sku,price,currency) and owns no purchases.
 * A purchase flow answers through the activity's onActivityResult as the store does: RESULT_CANCELED with
 * RESPONSE_CODE 1 (user cancelled). The answer comes only while the request is
 * still pending: a result that reached handleActivityResult first (as a test's paid one may) ends it.
 */
package com.solberen.android.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Every store call is answered on the main thread unless dispose ran first. A purchase flow stores
 * its request code, sku and listener so that handleActivityResult can match the one pending result
 * and clear it.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String ITEM_TYPE_INAPP = "inapp";

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debug, disposed;
    private int requestCode;
    private String requestSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored, so purchases are never signature-checked, while the store's helper
     * verifies each purchase's signature with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /**
     * Setup always succeeds without binding to the billing service, which the store's helper does
     * and which can fail.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    /** As the store's helper: with no skus asked, details only of owned purchases, and none are owned. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            Map<String, SkuDetails> products = products();
            for (String sku : moreSkus) {
                if (products.containsKey(sku)) inv.details.put(sku, products.get(sku));
            }
        }
        answer(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv));
    }

    /**
     * Success is reported for any purchase without asking the store, unlike the store's helper,
     * which consumes through the billing service.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        answer(() -> listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku())));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, requestCode, listener, "");
    }

    public void launchPurchaseFlow(final Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        this.requestCode = requestCode;
        requestSku = sku;
        purchaseListener = listener;
        final OnIabPurchaseFinishedListener pending = listener;
        final Intent data = new Intent().putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        if (debug) Log.d("IabHelper", "launchPurchaseFlow " + sku + " request " + requestCode + " payload " + payload);
        answer(() -> {
            if (purchaseListener == pending) deliverResult(act, requestCode, Activity.RESULT_CANCELED, data);
        });
    }

    /** True only for the pending purchase's request code; then the purchase listener gets the store's answer. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                return true;
            } catch (JSONException | NullPointerException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        // A cancelled result keeps its RESPONSE_CODE here (1 for the flow's own answer), while the
        // store's helper reports any RESULT_CANCELED as IABHELPER_USER_CANCELLED.
        if (response == BILLING_RESPONSE_RESULT_OK) response = IABHELPER_USER_CANCELLED;
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + requestSku + " not completed."), null);
        return true;
    }

    /** Operations here never overlap, so there is no async operation to end. */
    public void flagEndAsync() {
    }

    public void dispose() {
        disposed = true;
        purchaseListener = null;
    }

    private void answer(final Runnable r) {
        main.post(() -> {
            if (!disposed) r.run();
        });
    }

    // The store's answer reaches the activity's own onActivityResult, as a finished store screen's result would.
    private static void deliverResult(Activity act, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(act, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, SkuDetails> products() {
        Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
        try (InputStream in = IabHelper.class.getResourceAsStream("/iab/products.csv")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            r.readLine(); // header: sku,price,currency
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split(",");
                if (f.length == 3) products.put(f[0], new SkuDetails(f[0], f[1], f[2]));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /iab/products.csv", e);
        }
        return products;
    }
}
