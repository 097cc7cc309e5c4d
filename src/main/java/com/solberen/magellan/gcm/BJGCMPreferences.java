/*
 * Reads the push token that BJGCMRegistrationIntentService saves in the default shared preferences
 * under GCM_TOKEN.
 */
package com.solberen.magellan.gcm;

import android.content.Context;
import android.preference.PreferenceManager;

public class BJGCMPreferences {

    public static final String GCM_TOKEN = "gcm_token";

    public static String getGCMToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(GCM_TOKEN, "");
    }
}
