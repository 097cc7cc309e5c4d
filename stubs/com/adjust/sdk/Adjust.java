/* Stand-in for the Adjust attribution SDK: accepts each call and logs it under tag "Adjust". */
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

public class Adjust {
    public static void onPause() {
        Log.i("Adjust", "onPause()");
    }

    public static void onResume(Activity activity) {
        Log.i("Adjust", "onResume(" + activity + ")");
    }

    public static void trackEvent(String eventToken) {
        Log.i("Adjust", "trackEvent(" + eventToken + ")");
    }

    public static void trackRevenue(double amountInCents, String eventToken) {
        Log.i("Adjust", "trackRevenue(" + amountInCents + ", " + eventToken + ")");
    }
}
