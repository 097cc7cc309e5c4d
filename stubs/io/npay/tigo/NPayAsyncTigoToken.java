/* Stand-in for the NPay billing SDK's Tigo token task: no Tigo account is known here, so it answers "not found" (empty msisdn and country). */
package io.npay.tigo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class NPayAsyncTigoToken {
    private final OnNPayTigoAPIResponsesListener listener;

    public NPayAsyncTigoToken(OnNPayTigoAPIResponsesListener listener, Context context) {
        this.listener = listener;
    }

    /** params: the token URL, "code=…", "sdk_key=…". Answers later on the main thread, as the task would. */
    public void execute(String... params) {
        Log.i("NPay", "Tigo token " + Arrays.toString(params) + ": not found");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onNPayTigoAPITokenResponseReceived("", "");
            }
        });
    }
}
