/*
 * Overrides gameViewPay to gather login, area, gp id, price and item into an OrderEntity and start
 * the store purchase with that order's Solmera payload as the developer payload. The result comes
 * back through the inherited purchase listener.
 */
package com.solberen.magellan.sdk;

import android.util.Log;

/**
 * The SDK of the GameView packages: its purchases carry a Solmera order as payload.
 */
public class GameViewPlatformSDK extends SimplePlatformSDK {

    private static final String TAG = "GameViewPlatformSDK";

    @Override
    public void gameViewPay(String itemId, String loginId, String areaId, String gpId, String money) {
        // With no billing helper (mHelper null) the call does nothing, and no listener fires.
        if (mHelper != null) {
            Log.d(TAG, "ItemId: " + itemId + " LoginId: " + loginId + " AreaId: " + areaId + " GpId: " + gpId);
            OrderEntity order = new OrderEntity();
            order.setLoginId(loginId);
            order.setAreaId(areaId);
            order.setGpId(gpId);
            try {
                order.setPrice(Double.parseDouble(money));
            } catch (Exception e) {
                order.setPrice(0);
            }
            order.setItemId(itemId);
            mHelper.launchPurchaseFlow(contextActivity, itemId, RC_REQUEST,
                    mPurchaseFinishedListener, order.toSolmeraPayload());
        }
    }
}
