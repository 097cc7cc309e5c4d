/*
 * Short toasts from a resource id or from text, and a progress dialog built but not shown. The
 * back key can't cancel that dialog, so the caller must show and dismiss it.
 */
package com.solmera.fbsdk.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogUtils {
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static Dialog getLoadingDialog(Context context, int resId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(resId));
		dialog.setCancelable(false);
		return dialog;
	}
}
