/* Stand-in for the NPay billing SDK's Tigo customer task: no Tigo customer is known here, so none is received. */
package io.npay.tigo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class NPayAsyncTigoCustomer {
    private final OnNPayTigoAPIResponsesListener listener;

    public NPayAsyncTigoCustomer(Context context, OnNPayTigoAPIResponsesListener listener) {
        this.listener = listener;
    }

    /** params: msisdn, country code. Answers later on the main thread, as the task would. */
    public void execute(String... params) {
        Log.i("NPay", "Tigo customer " + Arrays.toString(params) + ": not found");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onNPayTigoAPICustomerResponseReceived(false, "");
            }
        });
    }
}
