/*
 * Adds ad, analytics, attribution and payment hooks to the shared platform layer, calling super
 * first in each override. onCreate decides what the rest can use: non-NPay channels get a static
 * Google Analytics tracker that payConfirm reads, while R2gameNPay gets an NPay client with its
 * listeners. An NPay purchase starts in thirdPay, which stores the game order id under the SKU,
 * and ends in the purchase listener, which looks that id up and sends the result to Unity. Update
 * and quit prompts are shown as dialogs.
 */
package com.solberen.magellan.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.solberen.resource.R;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.unity.FB;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import io.npay.activity.NPay;
import io.npay.catalog.NPayCatalogItem;
import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.purchase_payment.NPayResponseData;
import io.npay.purchase_payment.OnPurchaseDataListener;
import io.npay.subscriptions.OnSubscriptionStatusReceivedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class R2GamePlatformSDK extends SimplePlatformSDK {

    public static final String DATA_KEY_CHART_BOOST_APP_ID = "DATA_KEY_CHART_BOOST_APP_ID";
    public static final String DATA_KEY_CHART_BOOST_APP_SIGNATURE = "DATA_KEY_CHART_BOOST_APP_SIGNATURE";
    private static final String TAG = "R2GamePlatformSDK";
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private Chartboost cb;

    private NPay nPay;
    private String nPaySDKKey;
    /**
     * Maps SKU to the order id given to thirdPay; a later order for the same SKU overwrites the
     * earlier id, and entries stay after the result is sent.
     */
    public ConcurrentHashMap<String, String> nPayOrderMap = new ConcurrentHashMap<String, String>();

    /**
     * Only logs; responseType 1 is labelled as the catalog, 2 as earlier purchases, and other
     * values skip the label.
     */
    OnCatalogReceivedListener nPayCatalogReceivedListener = new OnCatalogReceivedListener() {
        @Override
        public void OnCatalogReceived(int responseType, List<NPayCatalogItem> result) {
            switch (responseType) {
                case 1: {
                    Log.d("CATALOG_ITEMS", "Catalog Received");
                    break;
                }
                case 2: {
                    Log.d("PURCHASED_ITEMS", "Previous Purchases Received");
                    break;
                }
            }

            Log.e("ITEMS_TYPE", Integer.toString(responseType));
            Log.e("NUMBER_OF_ITEMS", Integer.toString(result.size()));
            for (NPayCatalogItem item : result) {
                Log.d("ITEM", "----------------------------------------------");
                Log.e("ID_ITEM", item.getId_item());
                Log.e("SKU", item.getSku());
                Log.e("TYPE", Integer.toString(item.getI_type()));
                Log.e("NAME", item.getName());
                Log.e("DESCRIPTION", item.getDescription());
                Log.e("BASE_PRICE", item.getformattedBasePrice());
                Log.e("LOCAL_PRICE", item.getformattedLocalPrice());
                Log.e("IS_PURCHASED", Boolean.toString(item.isPurchased()));
                Log.e("IS_CONSUMABLE", Boolean.toString(item.isConsumable()));
                Log.e("OBJECT_STRING", item.toString());
            }
        }
    };

    OnPurchaseDataListener nPayPurchaseDataListener = new OnPurchaseDataListener() {
        @Override
        public void onPurchaseDataReceive(NPayResponseData checkout) {
            Log.d("TRANSACTION", "----------------------------------------------");
            Log.e("ID_CHECKOUT", checkout.getId_checkout());
            Log.e("ID_TRANSACTION", checkout.getId_trx());
            Log.e("SKU", checkout.getSku());
            Log.e("ID_CUSTOMER", checkout.getId_customer());
            Log.e("STATUS", checkout.getStatus());
            // Any status other than exactly "success" is logged and dropped, so the game hears
            // nothing about it.
            if (!"success".equals(checkout.getStatus())) {
                Log.e(TAG, "Purchase Fail !!!!!!!!!!!!!!!!!!!!");
            } else {
                String orderId = "";
                // Matches the checkout to its order by SKU, the key thirdPay stored; a missing or
                // empty entry means the purchase is only logged.
                if (nPayOrderMap.containsKey(checkout.getSku())) {
                    orderId = nPayOrderMap.get(checkout.getSku());
                }
                if (orderId == null || "".equals(orderId)) {
                    Log.e(TAG, "Can't find orderId !!!!!!!!!!!!!!!!!!!!");
                } else {
                    // Same keys as OrderEntity's Benjie pay data, with the NPay checkout id as
                    // token, plus the customer id and the sdk key from onCreate, which is null if
                    // that read failed.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("orderNo", orderId);
                    params.put("orderToken", checkout.getId_checkout());
                    params.put("productId", checkout.getSku());
                    params.put("storeOrderNo", checkout.getId_trx());
                    params.put("customerId", checkout.getId_customer());
                    params.put("sdkKey", nPaySDKKey);
                    params.put("packageName", contextActivity.getPackageName());

                    UnityPlatformDelegate.sendMessage("kNdCPBuyResultNotification", params);
                }
            }
        }
    };
    /**
     * Logs the status only; it grants or denies nothing itself.
     */
    OnSubscriptionStatusReceivedListener nPaySubscriptionStatusReceivedListener = new OnSubscriptionStatusReceivedListener() {
        @Override
        public void onSubscriptionStatusReceive(boolean subscriptionStatus) {
            if (subscriptionStatus) {
                Log.d("SUBSCRIPTION_STATUS", "Grant Access!");
            } else {
                Log.d("SUBSCRIPTION_STATUS", "Deny Access!");
            }
        }
    };

    @Override
    public void loginR2() {
    }

    @Override
    public void login() {
        super.login();

        // Only sdkType 101 has extra handling, and loginR2Game only logs, so login otherwise does
        // just what super.login does.
        switch (sdkType) {
            case 101:
                loginR2Game();
                break;

            default:
                break;
        }
    }

    private void loginR2Game() {
        Log.i(TAG, "loginR2Game");
    }

    /**
     * Always false, whatever login did.
     */
    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        FB.SetIntent(activity.getIntent());

        //chartBoost
        cb = Chartboost.sharedChartboost();
        // cb is created only here and used without null checks in onStart, onStop and onDestroy,
        // so onCreate must run first. The id and signature come from the data strings under the
        // two DATA_KEY constants.
        cb.onCreate(activity, this.getDataString(DATA_KEY_CHART_BOOST_APP_ID), this.getDataString(DATA_KEY_CHART_BOOST_APP_SIGNATURE), null);

        //google analytics
        if (PlatformChannelType.R2gameNPay != this.getChannelType()) {
            // Created only on non-NPay channels, the same condition payConfirm checks before using
            // tracker. The local dispatch period is 1800 seconds.
            analytics = GoogleAnalytics.getInstance(activity);
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }

        // nPay exists only on this channel; thirdPay checks it for null, so elsewhere payment
        // requests are ignored.
        if (PlatformChannelType.R2gameNPay == this.getChannelType()) {
            nPay = new NPay(activity);
            nPay.setOnCatalogReceivedListener(nPayCatalogReceivedListener);
            nPay.setOnOnPurchaseDataListener(nPayPurchaseDataListener);

            nPay.setSubscriptionStatusReceivedListener(nPaySubscriptionStatusReceivedListener);
            try {
                // Reads the manifest meta-data entry sdk_key; if meta-data is absent or the lookup
                // fails, the exception is logged and nPaySDKKey stays null.
                ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                nPaySDKKey = applicationInfo.metaData.getString("sdk_key");
            } catch (Exception e) {
                Log.e(TAG, "get sdk key fail", e);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        //chartBoost
        cb.onStart(activity);
        // Starts a session and requests an interstitial on every onStart, not only the first.
        cb.startSession();
        cb.showInterstitial();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Adjust.onPause();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Adjust.onResume(activity);
        AppEventsLogger.activateApp(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        //chartBoost
        cb.onStop(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        //chartBoost
        cb.onDestroy(activity);
    }

    @Override
    public void stat(int nKey, String value) {
        super.stat(nKey, value);

        // Key 10001 passes value to Adjust.trackEvent; other keys get only the super.stat
        // handling.
        switch (nKey) {
            // Adjust event tracking
            case 10001:
                Adjust.trackEvent(value);
                break;
            default:
                break;
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the active Facebook session, if any, so a Facebook login started
        // here can finish; otherwise only super sees it.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(contextActivity, requestCode, resultCode, data);
        }
    }

    @Override
    public void thirdPay(final String orderId, final String itemId) {
        if (PlatformChannelType.R2gameNPay == this.getChannelType()) {
            if (nPay != null) {
                // Stored before the request so the purchase listener can find the order by SKU
                // when the result arrives.
                nPayOrderMap.put(itemId, orderId);
                nPay.requestPurchase(itemId);
            }
        }
    }

    @Override
    public void payConfirm(String productID, double productPrice, String orderID) {
        // Revenue goes to Adjust on every channel scaled by 100, so 4.99 is sent as about 499; the
        // Google Analytics purchase below is sent only where onCreate created tracker.
        super.payConfirm(productID, productPrice, orderID);
        //adjust

        Adjust.trackRevenue(productPrice * 100, orderID);

        if (PlatformChannelType.R2gameNPay != this.getChannelType()) {
            Product product = new Product().setName(productID).setPrice(productPrice);
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId
                    (orderID);
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder().setCategory("In-Game Store")
                    .setAction("Purchase").addProduct(product).setProductAction(productAction);
            tracker.send(hitBuilder.build());
        }
    }

    @Override
    public void checkUpdate(final int nFlag) {

        // Confirming opens a store search for this package; cancelling exits only when nFlag is 1
        // and otherwise just closes the dialog.
        Dialog dia = new AlertDialog.Builder(this.contextActivity)
                .setTitle(R.string.info_title)

                .setMessage(R.string.need_update)

                .setPositiveButton(R.string.enter_btn_name, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        goURL("market://search?q=pname:" + contextActivity.getPackageName());

                    }
                })

                .setNegativeButton(R.string.cancel_btn_name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With nFlag 1, cancel ends the app instead of returning to the game.
                        if (nFlag == 1) {
                            UnityPlatformDelegate.exitApp();
                        }
                    }
                }).create();

        dia.show();

    }

    // 退出游戏
    @Override
    public void quit() {

        // 显示对话框

        Dialog dialog = null;

        // 退出确认对话框

        String title = contextActivity.getString(R.string.info_title);

        ApplicationInfo appInfo = this.contextActivity.getApplicationInfo();

        String appname = contextActivity.getString(appInfo.labelRes);

        // Message is quit_msg, a space, the app label and "?", e.g. label Game gives quit_msg
        // followed by " Game?".
        String msg = contextActivity.getString(R.string.quit_msg) + " " + appname + "?";

        dialog = new AlertDialog.Builder(this.contextActivity)

                .setTitle(title)

                .setMessage(msg)

                .setPositiveButton(R.string.enter_btn_name,

                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Only this button exits; cancel leaves the game running.
                                UnityPlatformDelegate.exitApp();

                            }

                        })

                .setNegativeButton(contextActivity.getString(R.string.cancel_btn_name),

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // 取消。什么都不做

                            }

                        }).create();

        dialog.show();

    }

}
