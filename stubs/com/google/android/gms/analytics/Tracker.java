/* Stand-in for Google Analytics (Play services) Tracker: accepts each call and logs it under tag "GoogleAnalytics". */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
        Log.i("GoogleAnalytics", "enableExceptionReporting(" + enable + ")");
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i("GoogleAnalytics", "enableAdvertisingIdCollection(" + enable + ")");
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i("GoogleAnalytics", "enableAutoActivityTracking(" + enable + ")");
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "send(" + params + ")");
    }
}
