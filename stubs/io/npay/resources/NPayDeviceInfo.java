/* Stand-in for the NPay billing SDK's NPayDeviceInfo: the app's NPay key from the "sdk_key" manifest meta-data. */
package io.npay.resources;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NPayDeviceInfo {
    private final Context context;

    public NPayDeviceInfo(Context context) {
        this.context = context;
    }

    /** "" when the manifest has no sdk_key. */
    public String getSdkKey() {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object key = meta == null ? null : meta.get("sdk_key");
            return key == null ? "" : key.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
