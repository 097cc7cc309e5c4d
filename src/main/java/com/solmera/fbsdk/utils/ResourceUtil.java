/*
 * Resolves a drawable's resource id from its name at run time, looking only in the app's own
 * package.
 */
package com.solmera.fbsdk.utils;

import android.content.Context;

public class ResourceUtil {
	/**
	 * 依名稱取 drawable id, 找不到時為 0
	 */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
