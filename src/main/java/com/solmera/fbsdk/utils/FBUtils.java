/*
 * Activates Facebook app event logging with the app id from string resources and keeps one shared
 * logger.
 */
package com.solmera.fbsdk.utils;

import android.content.Context;

import com.solberen.resource.R;
import com.facebook.AppEventsLogger;

public class FBUtils {
	public static AppEventsLogger logger;

	public static void initFb(Context context) {
		AppEventsLogger.activateApp(context, context.getResources().getString(R.string.app_id));
		logger = AppEventsLogger.newLogger(context);
	}
}
