/*
 * Base class for every platform SDK: it gives empty defaults for the login, payment, sharing,
 * notification and store hooks that subclasses override, plus shared plumbing they reuse. The
 * Activity lifecycle forwarders keep contextActivity current, track isBackground, move UniWebView
 * dialogs to background or foreground, and stop or restart cookie syncing. Platform config arrives
 * as the JSON object passed to setData and is read through the getData helpers, which fall back to
 * defaults when it is absent. Results go back to Unity through UnityPlatformDelegate.sendMessage
 * under notification names such as kNdCPLoginNotification. onCreate must run first, because it
 * creates the CookieSyncManager and sets the activity that goURL and isInstallFB use.
 */
package com.solberen.magellan.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnityPlatformSDK
{
    private static final String TAG = "UnityPlatformSDK";

    public static final String DATA_KEY_GOOGLE_IAP                 = "DATA_KEY_GOOGLE_IAP";
    /**
     * Request code that onActivityResult must match before it delivers a picked file to
     * _uploadMessages.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;

    public static final int VAL_OPEN  = 1;
    public static final int VAL_CLOSE = 0;

    public static final String DATA_TRUE = "true";
    public static final String DATA_FALSE = "false";

    public static int GAME_CENTER_LOGIN_STATE_TYPE = 100;

    public static int GAME_CENTER_SIGN_OUT_STATE_TYPE = 101;

    public static int GAME_CENTER_LOGIN_CONNECT = 200;
    public static int GAME_CENTER_LOGIN_RECONNECT = 201;
    public static int GAME_CENTER_LOGIN_SIGN_OUT = 202;
    public static int GAME_CENTER_LOGIN_ACCOUNT = 203;

    /**
     * Set by initSDK and reported to Unity as accountType when login succeeds.
     */
    protected int sdkType = 0;
    protected boolean isDebug = false;
    /**
     * True after onPause, onStop or onDestroy; only onResume clears it, and onStart leaves it
     * unchanged.
     */
    protected boolean isBackground = false;

    /**
     * Null until setData is called, and it stays null for packages that have no config entry.
     */
    protected JSONObject data = null;
    protected Activity contextActivity;
    /**
     * Pending file-chooser callback; onActivityResult answers it once and then clears it.
     */
    protected ValueCallback<Uri> _uploadMessages;

    protected int channelType = 0;

    public void setData(JSONObject data)
    {
        this.data = data;
    }

    public void setActivity(Activity activity)
    {
        contextActivity = activity;
    }

    public void initSDK(final int nType)
    {
        this.sdkType = nType;
    }

    public void loginR2()
    {
    }

    public void bindR2(String uId, String r2uId, String accountType)
    {

    }

    public void login()
    {

    }

    public void logout()
    {

    }

    public boolean isLogined()
    {
        return false;
    }

    public void enterPlatform(final String data)
    {
    }

    public void onCreate(Activity mainActivity, Bundle savedInstanceState)
    {
        setActivity(mainActivity);

        // Creates the singleton that onPause and onResume fetch with getInstance, which fails if
        // it was never created.
        CookieSyncManager.createInstance(mainActivity);
    }

    public void onStart(Activity mainActivity)
    {
        setActivity(mainActivity);
    }

    public void onPause(Activity mainActivity)
    {
        setActivity(mainActivity);
        this.isBackground = true;

        // Sends every showing web-view dialog to the background while the activity is paused.
        ShowAllWebViewDialogs(false);

        final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        if(cookieSyncManager != null)
        {
            cookieSyncManager.stopSync();
        }
    }

    public void onResume(Activity mainActivity)
    {
        setActivity(mainActivity);
        this.isBackground = false;

        // Hides the dialogs now and brings them back 200 ms later. new Handler() binds to the
        // calling thread's looper, so this must be called on a thread that has one, such as the
        // main thread.
        ShowAllWebViewDialogs(false);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                ShowAllWebViewDialogs(true);
            }
        }, 200);

        final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        if(cookieSyncManager != null)
        {
            cookieSyncManager.startSync();
        }
    }

    public void onStop(Activity mainActivity)
    {
        setActivity(mainActivity);
        this.isBackground = true;
    }

    public void onDestroy(Activity mainActivity)
    {
        setActivity(mainActivity);
        this.isBackground = true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "Rotation: " + newConfig.orientation);
        // Uses allDialogs rather than only the showing ones, so hidden dialogs are also resized
        // for the new orientation.
        for (UniWebViewDialog dialog : UniWebViewManager.Instance().allDialogs()) {
            dialog.updateContentSize();
            dialog.HideSystemUI();
        }
    }

    public void onNewIntent(Intent intent)
    {

    }

    public void setUploadMessage(
            ValueCallback<Uri> uploadMessage) {
        _uploadMessages = uploadMessage;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes, and results when no callback is pending.
        if (requestCode != FILECHOOSER_RESULTCODE || _uploadMessages == null) {
            return;
        }

        // A cancelled chooser or an empty intent delivers null, so the web view's pending upload
        // still completes.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

        _uploadMessages.onReceiveValue(result);
        // Cleared so that a later result cannot answer the same callback twice.
        _uploadMessages = null;
    }

    public void checkUpdate(int nFlag)
    {

    }

    public void quit()
    {
    }

    public void stat(int nType, final String data)
    {
    }

    public void goURL(final String url)
    {
        // Opens the URL in whatever app handles ACTION_VIEW; if there is none, the exception is
        // swallowed and nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            contextActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void goToStore(final String data)
    {
    }

    public void pay(final String orderId, final String itemId)
    {
    }

    public void thirdPay(final String orderId, final String itemId)
    {
    }

    public void gameViewPay(final String itemId, final String loginId, final String areaId,
                            String gpId, String money)
    {
    }

    public void gameViewThirdPay(final String itemId, final String loginId, final String areaId,
                                 String gpId, String money)
    {
    }

    public void payConfirm(final String ids, final double amount, final String data)
    {
    }

    public boolean isDebug()
    {
        return isDebug;
    }

    public void setDebug(boolean debug)
    {
        isDebug = debug;
    }

    public boolean hasData()
    {
        return this.data != null;
    }

    /**
     * Returns an empty string when no config is set; with config present, optString also returns
     * an empty string for a missing key.
     */
    public String getDataString(String key)
    {
        String data = "";
        if(this.hasData())
        {
            data = this.data.optString(key);
        }
        return data;
    }

    /**
     * Returns 0 when there is no config or the value is missing or non-numeric. optInt coerces
     * numeric strings, so {"k":"5"} gives 5.
     */
    public int getDataInt(String key)
    {
        int data = 0;
        if(this.hasData())
        {
            data = this.data.optInt(key);
        }
        return data;
    }

    /**
     * Same defaults as getDataInt, but read as a long.
     */
    public long getDataLong(String key)
    {
        long data = 0;
        if(this.hasData())
        {
            data = this.data.optLong(key);
        }
        return data;
    }

    public void share(final String message, final String pic)
    {

    }

    public void inviteAll(final String msg)
    {

    }

    public void subscribeNotify(final String title, final String data)
    {

    }

    public void displayNotify(final String data)
    {

    }

    protected void sendResult(Map<String, String> params)
    {
        // The params reach Unity as a single key=value&... string built by toUnityParams.
        UnityPlatformDelegate.sendMessage("kNdCPDidResultNotification", params);
    }

    /**
     * Checks whether any package with the given name is installed. NameNotFoundException leaves
     * packageInfo null, so the result is false. contextActivity must already be set.
     */
    public boolean isInstallFB(String packageName)
    {
        PackageInfo packageInfo = null;
        try {
            packageInfo = contextActivity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean isFB = packageInfo != null;
        Log.e("[isInstallFB: ]",""+isFB);
        return isFB;
    }

    public void alipayPay(final String TradeNO, final float money, final int amount, final String callbackURL)
    {
    }

    public void loadAppShop(final String productId)
    {
    }

    public void LoginGameCenter(int isLogin)
    {

    }

    public void openGameCenter(final int nType, final String data)
    {
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * Tells Unity to show or hide its wait layer; for example, openWaitLayer(VAL_OPEN) sends
     * "open=1".
     */
    protected void openWaitLayer(int isOpen)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("open", String.valueOf(isOpen));
        UnityPlatformDelegate.sendMessage("kNdCPSwitchWaitLayerNotification", params);
    }

    /**
     * Logs and returns null for malformed JSON, so callers must check the result before using it.
     */
    protected JSONObject parseJson(String jsonString)
    {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);

        }
        catch (JSONException ex) {
            Log.e(TAG, ex.toString());
        }

        return json;
    }

    protected void ShowAllWebViewDialogs(boolean isShow)
    {
        // Only dialogs that are currently shown are affected.
        ArrayList<UniWebViewDialog> dialogs = UniWebViewManager.Instance().getShowingWebViewDialogs();
        for (UniWebViewDialog d:dialogs)
        {
            if(isShow) {
                Log.d(TAG, d + "goForeGround");
                d.goForeGround();
                d.HideSystemUI();
            }else{
                Log.d(TAG, d + "goBackGround");
                d.goBackGround();
                d.HideSystemUI();
            }
        }
    }

    /**
     * Sends the user id, name and sdkType. For example, userId "42", userName "ann" and sdkType 2
     * produce userId=42, userName=ann and accountType=2, joined by & in HashMap order.
     */
    protected void loginSuccessCallback(String userId, String userName)
    {
        Log.d(TAG, "loginSuccessCallback----userId: " + userId + " userName: " + userName + " type: " + sdkType);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("accountType", sdkType + "");
        UnityPlatformDelegate.sendMessage("kNdCPLoginNotification", params);
    }

    protected void loginFailCallback() {
        // Failure reuses the login notification name, but sends an empty string instead of
        // key=value pairs.
        UnityPlatformDelegate.sendMessage("kNdCPLoginNotification", "");
    }
}
