/* Stand-in for the Chartboost ads SDK: accepts each call and logs it under tag "Chartboost". */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    private static final Chartboost shared = new Chartboost();

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
        Log.i("Chartboost", "onCreate(" + activity + ", " + appId + ", " + appSignature + ", " + delegate + ")");
    }

    public void onStart(Activity activity) {
        Log.i("Chartboost", "onStart(" + activity + ")");
    }

    public void startSession() {
        Log.i("Chartboost", "startSession()");
    }

    /**
     * In this stub no interstitial ad is shown, only a log line, unlike Chartboost's SDK, which
     * displays one.
     */
    public void showInterstitial() {
        Log.i("Chartboost", "showInterstitial()");
    }

    public void onStop(Activity activity) {
        Log.i("Chartboost", "onStop(" + activity + ")");
    }

    public void onDestroy(Activity activity) {
        Log.i("Chartboost", "onDestroy(" + activity + ")");
    }
}
