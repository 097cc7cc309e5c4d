/*
 * Parses a comma-separated order string into either a single order id or five purchase fields. It
 * turns those fields back into a payload string, or into a key/value map that pairs them with a
 * store Purchase. load or the setters must run first, since the other methods only read fields.
 */
package com.solberen.magellan.sdk;

import com.solberen.android.iap.util.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one purchase order: either a Benjie order (order id only) or a Solmera order (login, area,
 * gp id, price, item id). It builds the payload string and pay-data map for each kind.
 */
public class OrderEntity {
    /**
     * load and toSolmeraPayload share this separator, so a payload built here splits back into the
     * same fields.
     */
    private final static String SPLIT = ",";
    private String orderId = null;
    private String loginId = null;
    private String areaId = null;
    private String gpId = null;

    private double price;
    private String itemId = null;

    /**
     * Stays None until load sees a single field or setOrderType is called; the multi-field branch
     * of load leaves it unchanged.
     */
    private OrderType orderType = OrderType.None;

    public void load(final String source) {
        String[] datas = source.split(SPLIT);
        // String.split drops trailing empty fields, so "" gives one element and an empty orderId.
        // Input with two or more fields needs at least five, or the index reads below throw
        // ArrayIndexOutOfBoundsException.
        if (datas.length <= 1) {
            orderId = datas[0];
            orderType = OrderType.Benjie;
        } else {
            loginId = datas[0];
            areaId = datas[1];
            gpId = datas[2];
            // A non-numeric price such as "abc" becomes 0 rather than failing the load; "4.99"
            // gives 4.99.
            try {
                price = Double.parseDouble(datas[3]);
            } catch (Exception e) {
                price = 0;
            }
            itemId = datas[4];
        }

    }

    public String toBenjiePayload() {
        return orderId;
    }

    /**
     * price is a double, so a price of 5 is written as "5.0"; load reads this string back into the
     * same five fields.
     */
    public String toSolmeraPayload() {
        return loginId + SPLIT + areaId + SPLIT + gpId + SPLIT + price + SPLIT + itemId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getGpId() {
        return gpId;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Map<String, String> getSolmeraPayData(Purchase p) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("user_id", loginId);
        data.put("sid", areaId);
        data.put("role_id", gpId);
        data.put("inapp_purchase_data", p.getOriginalJson());
        data.put("inapp_data_signature", p.getSignature());
        data.put("itemId", itemId);
        data.put("price", String.valueOf(price));
        return data;
    }

    public Map<String, String> getBenjiePayData(Purchase p) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("orderNo", orderId);
        data.put("orderToken", p.getToken());
        data.put("packageName", p.getPackageName());
        data.put("productId", p.getSku());
        data.put("storeOrderNo", p.getOrderId());
        return data;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isBenjieOrder() {
        return orderType == OrderType.Benjie;
    }

    public void setOrderType(OrderType type) {
        orderType = type;
    }
}
