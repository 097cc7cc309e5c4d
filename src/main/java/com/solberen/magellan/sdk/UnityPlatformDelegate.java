/*
 * Sets up the native side of a Unity game at startup and then acts as the static bridge between
 * platform code and Unity. init installs the crash handler, reads the channel type and GCM sender
 * id from the manifest meta-data, fills metaData with one JSON config per package name, and then
 * picks the UnityPlatformSDK subclass for the running package, giving it the channel and that
 * package's config. The sdk and metaData statics are shared by the whole process, so getSDK
 * returns null until init has run or if SDK creation failed. Messages to Unity go through
 * sendMessage, which turns a map into a key=value&key=value string.
 */
package com.solberen.magellan.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solberen.magellan.CrashHandler;
import com.solberen.magellan.gcm.BJGCMPreferences;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlatformDelegate {

    private static final String TAG = "UnityPlatformDelegate";

    private static final String GAMEVIEW_PLATNAME = "com.gv.hszl2";
    private static final String GAMEVIEW_THIRD_PLATNAME = "air.com.gv.hszl2";

    private static final String R2GAME_PLATNAME = "com.r2games.pos";
    private static final String R2GAME_PLATNAME_TEST = "com.benjie.r2game.magellan2";

    private static final String XD_PLATNAME = "com.xindon.magellan2";

    private static final String BENJIE_QQ_PLATNAME = "com.solberen.benjie.magellan2";

    private static UnityPlatformSDK sdk;
    private static final Map<String, JSONObject> metaData = new HashMap<String, JSONObject>();

    public static void init(Activity activity) {
        Log.i(TAG, "Init Unity Platform Delegate SDK...");

        Log.i(TAG, "Init Crash handler...");
        CrashHandler handler = CrashHandler.getInstance();
        handler.init(activity);
        Log.i(TAG, "Init Crash handler...OK");

        Log.i(TAG, "Init Unity Platform Metas...");
        // Stays 0 when the lookup throws, including when the manifest has no meta-data bundle
        // (info.metaData is null); in that case gcm_sender_id is not stored either.
        int channelType = 0;
        try
        {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            channelType = info.metaData.getInt("com.solberen.sdk.ChannelType", 0);
            SharedPreferences sp       = PreferenceManager.getDefaultSharedPreferences(activity);
            // Written with apply(), so the value reaches disk asynchronously; a missing key is
            // saved as an empty string.
            sp.edit().putString("gcm_sender_id", info.metaData.getString("gcm_sender_id", "")).apply();
        }
        catch (Exception e)
        {
            Log.e(TAG, "init channel type", e);
        }

        // Kept in its own try so that a metadata failure still lets the SDK be created; entries
        // added before the failure stay in the map.
        try
        {
            initPlatformMetas(channelType);
        }
        catch (Exception e)
        {
            Log.e(TAG, "initPlatformMetas", e);
        }

        Log.i(TAG, "Init Unity Platform Metas...OK");

        Log.i(TAG, "Init Unity Platform SDK...");

        // Null if the SDK constructor threw, so callers of getSDK must allow for that.
        sdk = createPlatformSDK(activity.getPackageName(), channelType);

        Log.i(TAG, "Init Unity Platform SDK...OK");

        Log.i(TAG, "Init Unity Platform Delegate SDK...OK");
    }

    public static String getGCMToken(Activity activity)
    {
        return BJGCMPreferences.getGCMToken(activity);
    }

    /**
     * Each call adds one entry keyed by a package constant. XD_PLATNAME and R2GAME_PLATNAME_TEST
     * get no entry, so their SDKs receive null data.
     */
    private static void initPlatformMetas(final int channelType) throws Exception {
        initGameViewMeta(channelType);
        initGameViewThirdMeta(channelType);
        initBenjieMeta(channelType);
        initR2GameMeta(channelType);
    }



    private static void initR2GameMeta(final int channelType) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(UnityPlatformSDK.DATA_KEY_GOOGLE_IAP, "YOUR_GOOGLE_IAP_PUBLIC_KEY");
        data.put(R2GamePlatformSDK.DATA_KEY_CHART_BOOST_APP_ID, "YOUR_CHARTBOOST_APP_ID");
        data.put(R2GamePlatformSDK.DATA_KEY_CHART_BOOST_APP_SIGNATURE, "YOUR_CHARTBOOST_APP_SIGNATURE");
        metaData.put(R2GAME_PLATNAME, data);
    }

    private static void initBenjieMeta(final int channelType) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("DATA_KEY_QQ_APP_ID", "YOUR_QQ_APP_ID");
        metaData.put(BENJIE_QQ_PLATNAME, data);

    }

    private static void initGameViewMeta(final int channelType) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("mface_app_id", "YOUR_GAMEVIEW_MFACE_APP_ID");
        data.put("mface_app_key", "YOUR_GAMEVIEW_MFACE_APP_KEY");
        data.put("apps_flyer_id", "YOUR_APPSFLYER_DEV_KEY");
        metaData.put(GAMEVIEW_PLATNAME, data);
    }

    private static void initGameViewThirdMeta(final int channelType) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("mface_app_id", "YOUR_GAMEVIEW_THIRD_MFACE_APP_ID");
        data.put("mface_app_key", "YOUR_GAMEVIEW_THIRD_MFACE_APP_KEY");
        data.put("apps_flyer_id", "YOUR_APPSFLYER_DEV_KEY");
        metaData.put(GAMEVIEW_THIRD_PLATNAME, data);
    }

    public static UnityPlatformSDK getSDK() {
        return sdk;
    }

    /**
     * Posts rather than runs, so r executes on a later pass of the main loop even when called from
     * the main thread.
     */
    public static void runInMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Kills the current process directly, so no further activity lifecycle callbacks run.
     */
    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Calls method func on the Unity GameObject named AccountObject, with val as its single string
     * argument.
     */
    public static void sendMessage(String func, String val) {
        UnityPlayer.UnitySendMessage("AccountObject", func, val);
    }

    public static void sendMessage(String func, Map<String, String> val) {
        sendMessage(func, toUnityParams(val));
    }

    /**
     * Joins entries as key=value separated by &, in the map's iteration order and without
     * escaping. For example, {open=1} gives "open=1", and {a=1, b=2} gives "a=1&b=2" or "b=2&a=1"
     * depending on that order. An empty map yields an empty string.
     */
    public static String toUnityParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> kv : params.entrySet()) {
            sb.append(kv.getKey()).append("=").append(kv.getValue()).append("&");
        }

        String result = "";
        if( sb.length() > 0 ) {
            // Drops the trailing & left by the loop.
            result = sb.substring(0, sb.length() - 1);
        }

        return result;
    }

    /**
     * True only for the exact R2GAME_PLATNAME package, not for R2GAME_PLATNAME_TEST.
     */
    public static boolean isR2Platform(Activity activity)
    {
        String platform = activity.getPackageName();
        return platform.equals(R2GAME_PLATNAME);
    }

    private static JSONObject getPlatformMeta(String platform) {
        return metaData.get(platform);
    }

    /**
     * Chooses the subclass by exact package-name match; for example, either "com.r2games.pos" or
     * the test package name yields R2GamePlatformSDK. If a constructor throws, the exception is
     * logged and null is returned.
     */
    private static UnityPlatformSDK createPlatformSDK(String platform, int channelType) {
        UnityPlatformSDK sdk = null;
        Log.i(TAG, "Platform: " + platform);
        Log.i(TAG, "Platform Channel: " + channelType);
        try {
            if( platform.equals(GAMEVIEW_PLATNAME) || platform.equals(GAMEVIEW_THIRD_PLATNAME) ) {
                sdk = new GameViewPlatformSDK();
            }
            else if (platform.equals(BENJIE_QQ_PLATNAME))
            {
                sdk = new BenJiePlatformSDK();
            }
            else if (platform.equals(R2GAME_PLATNAME) || platform.equals(R2GAME_PLATNAME_TEST))
            {
                sdk = new R2GamePlatformSDK();
            }
            else if (platform.equals(XD_PLATNAME))
            {
                sdk = new XDPlatformSDK();
            }
            else
            {
                // Unknown packages fall back to the R2Game SDK
                sdk = new R2GamePlatformSDK();
            }
            sdk.setChannelType(channelType);
            // getPlatformMeta returns null for packages without an entry, including the fallback
            // case, so hasData is false and the getData helpers return their defaults.
            sdk.setData(getPlatformMeta(platform));
        } catch (Exception e) {
            Log.e(TAG, "createPlatformSDK", e);
        }

        return sdk;
    }


}
