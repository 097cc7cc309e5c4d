/* Stand-in for the AppsFlyer SDK's AppsFlyerLib: accepts each call and logs it under tag "AppsFlyer". */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    public static void setAppUserId(String id) {
        Log.i("AppsFlyer", "setAppUserId(" + id + ")");
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.i("AppsFlyer", "setCurrencyCode(" + currencyCode + ")");
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i("AppsFlyer", "sendTrackingWithEvent(" + context + ", " + eventName + ", " + eventValue + ")");
    }
}
