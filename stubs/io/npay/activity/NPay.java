/*
 * Stand-in for the NPay billing SDK's entry class: requestPurchase shows NPayCustomView's purchase dialog (this project's
 * NPayWebViewClient drives its page) and, when the dialog closes, tells the purchase listener the status for that sku:
 * "cancel", since nothing is paid here. The project asks for no catalog or subscription status, so those listeners are kept but never answered.
 */
package io.npay.activity;

import android.app.Activity;
import android.content.DialogInterface;

import io.npay.catalog.OnCatalogReceivedListener;
import io.npay.custom_view.NPayCustomView;
import io.npay.purchase_payment.NPayResponseData;
import io.npay.purchase_payment.OnPurchaseDataListener;
import io.npay.subscriptions.OnSubscriptionStatusReceivedListener;


public class NPay {
    private final Activity activity;
    private OnCatalogReceivedListener catalogListener;
    private OnPurchaseDataListener purchaseListener;
    private OnSubscriptionStatusReceivedListener subscriptionListener;

    public NPay(Activity activity) {
        this.activity = activity;
    }

    public void setOnCatalogReceivedListener(OnCatalogReceivedListener listener) {
        catalogListener = listener;
    }

    public void setOnOnPurchaseDataListener(OnPurchaseDataListener listener) {
        purchaseListener = listener;
    }

    public void setSubscriptionStatusReceivedListener(OnSubscriptionStatusReceivedListener listener) {
        subscriptionListener = listener;
    }

    public void requestPurchase(final String sku) {
        NPayCustomView view = new NPayCustomView(activity, sku);
        view.dialog_view.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseDataReceive(new NPayResponseData("", "", sku, "", "cancel"));
                }
            }
        });
        view.dialog_view.show();
    }
}
