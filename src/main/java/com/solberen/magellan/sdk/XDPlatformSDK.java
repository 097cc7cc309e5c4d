/*
 * Platform SDK chosen for the XD package; it only adds logging to onCreate and keeps all other
 * base-class behaviour.
 */
package com.solberen.magellan.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class XDPlatformSDK extends UnityPlatformSDK {

    private static final String TAG = "XDPlatformSDK";

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(activity, savedInstanceState);
    }
}
