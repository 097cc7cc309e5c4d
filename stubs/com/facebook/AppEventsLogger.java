/* Stand-in for the Facebook Android SDK 3 AppEventsLogger: accepts each call and logs it under tag "AppEventsLogger". */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp(" + context + ")");
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp(" + context + ", " + applicationId + ")");
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i("AppEventsLogger", "newLogger(" + context + ")");
        return new AppEventsLogger();
    }

    /**
     * Only writes to logcat, whereas the SDK queues a purchase event for upload to Facebook.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("AppEventsLogger", "logPurchase(" + purchaseAmount + ", " + currency + ")");
    }
}
