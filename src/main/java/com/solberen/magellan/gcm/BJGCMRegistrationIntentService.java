/*
 * Runs on IntentService's worker thread, one intent at a time. Each start reads the sender id that
 * init saved in the default preferences, asks InstanceID for a token, and stores that token where
 * BJGCMPreferences reads it.
 */
package com.solberen.magellan.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets a push token for the sender id UnityPlatformDelegate.init stored, and keeps it where
 * BJGCMPreferences.getGCMToken reads it.
 */
public class BJGCMRegistrationIntentService extends IntentService {

    private static final String TAG = "BJGCMRegIntentService";

    public BJGCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The sender id is read again for each intent, so a sender id that init changes takes
            // effect on the next start.
            String token = InstanceID.getInstance(this).getToken(sp.getString("gcm_sender_id", ""),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "GCM Registration Token: " + token);
            // apply updates the in-memory preferences at once and writes to disk later, so readers
            // in this process see the token as soon as this line returns.
            sp.edit().putString(BJGCMPreferences.GCM_TOKEN, token).apply();
        } catch (Exception e) {
            // Any failure is only logged: nothing is written, so a token stored earlier, if any,
            // stays.
            Log.e(TAG, "Failed to get the GCM token", e);
        }
    }
}
