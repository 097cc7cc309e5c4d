/*
 * Boolean flags in the default shared preferences: a missing key reads as false, and putBoolean
 * uses commit, which writes to disk before it returns.
 */
package com.solmera.fbsdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {
	public static boolean getBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
