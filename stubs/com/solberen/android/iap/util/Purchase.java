/* Stand-in for the Google Play in-app billing helper's Purchase: read from the store's INAPP_PURCHASE_DATA JSON and its signature. */
package com.solberen.android.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the order id, package, product id, token and payload are kept from the JSON, without the
 * purchase time and state that the billing helper's Purchase reads.
 */
public class Purchase {
    private final String itemType, originalJson, signature;
    private final String orderId, packageName, sku, token, developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        token = o.optString("token", o.optString("purchaseToken"));
        developerPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
