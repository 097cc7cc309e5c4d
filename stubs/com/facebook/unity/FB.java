/* Stand-in for the Facebook Unity SDK's com.facebook.unity.FB: accepts the launch intent and logs it. */
package com.facebook.unity;

import android.content.Intent;
import android.util.Log;

public final class FB {
    public static void SetIntent(Intent intent) {
        Log.i("FB", "SetIntent(" + intent + ")");
    }
}
