/*
 * Calls NPayWebViewClient's shouldOverrideUrlLoading and onPageFinished directly on the client
 * installed in NPayCustomView's WebView, idling the main looper so posted work runs. Finishes of
 * the login page are counted, and the dialog shows on every second one. A finished callback URL on
 * the shop host either asks for a token when it carries a code, or loads the log URL with its raw
 * query. Results are read from whether the dialog is showing, the last loaded URL, the NPay log
 * tag and the last evaluated JavaScript.
 */
package io.npay.user_credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.npay.custom_view.NPayCustomView;
import io.npay.resources.NPayDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** NPayWebViewClient's rules, driven through the NPay stand-in's purchase dialog. */
@RunWith(RobolectricTestRunner.class)
public class NPayWebViewClientTest {
    /**
     * The login page whose finishes are counted.
     */
    private static final String LOGIN = "https://id.account-portal.example/login.php?lang=es";
    /**
     * The log URL; a callback's query string is appended to it unchanged.
     */
    private static final String LOG = "https://api.payments-sdk.example/config/v1/tigo/log/?";
    private Activity activity;
    private NPayCustomView view;
    private NPayWebViewClient client;

    @Before
    public void openPurchaseDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new NPayCustomView(activity, "pos.gem.60");
        view.dialog_view.show();
        // Takes the client the view installed, so its own state is what the tests drive.
        client = (NPayWebViewClient) shadowOf(view.webView).getWebViewClient();
    }

    private void finish(String url, int times) {
        // Each call counts as one page finish, and the login rule depends on how many there are.
        for (int i = 0; i < times; i++) client.onPageFinished(view.webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastLoaded() {
        return shadowOf(view.webView).getLastLoadedUrl();
    }

    @Test
    public void closeUrlsDismissTheDialogOtherUrlsLoadInIt() {
        // Any URL that is not a close URL loads in the same WebView and is reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(view.webView, "https://www.shop-market.example/cart"));
        assertEquals("https://www.shop-market.example/cart", lastLoaded());
        assertTrue(view.dialog_view.isShowing());

        // Scheme and host in upper case still match, and the dialog is dismissed.
        assertTrue(client.shouldOverrideUrlLoading(view.webView, "HTTPS://API.payments-sdk.example/inapp/?action=CLOSE_DIALOG"));
        assertFalse(view.dialog_view.isShowing());
    }

    @Test
    public void loginPagesShowTheDialogOnEverySecondFinish() {
        // Hidden first, so that showing can only come from the client.
        view.dialog_view.hide();
        finish("https://id.account-portal.example/Modes.php?gw=1&mod=3", 2); // mod=3 is not counted
        // The Modes page with mod=3 adds nothing, so this is the first counted finish and the
        // dialog stays hidden; the next one shows it.
        finish(LOGIN, 1);
        assertFalse(view.dialog_view.isShowing());
        finish(LOGIN, 1);
        assertTrue(view.dialog_view.isShowing());
    }

    @Test
    public void tigoCodeCallbackAsksForTheTokenAndEndsInThe404Payload() {
        finish(LOGIN, 1); // the login page before the callback left an odd count
        // The finished callback page carries a code, so the client asks for a token.
        finish("https://pay.shop-market.example/tigo/hen?code=abc&state=1", 2);

        String sdkKey = new NPayDeviceInfo(activity).getSdkKey();
        // The failed token request is logged with its URL, the code and the device's sdk key,
        // ending in "not found".
        assertEquals("Tigo token [https://api.payments-sdk.example/config/v1/tigo/token/, code=abc, sdk_key=" + sdkKey + "]: not found",
                ShadowLog.getLogsForTag("NPay").get(0).msg);
        // The 404 reply is handed on to the page's JavaScript.
        assertTrue(shadowOf(view.webView).getLastEvaluatedJavascript().contains("{\"meta\":{\"code\":404,"));
    }

    @Test
    public void errorAndPlainCallbacksLoadTheLogUrlWithTheRawQuery() {
        finish(LOGIN, 1);
        finish("https://shop-market.example/tigo/hen?error=access%20denied&state=1", 2);
        // The query stays escaped (%20 is not decoded), and after an error callback the dialog
        // still shows.
        assertEquals(LOG + "error=access%20denied&state=1", lastLoaded());
        assertTrue(view.dialog_view.isShowing());

        finish(LOGIN, 1);
        finish("http://www.shop-market.example/tigo/henx?state=2", 2);
        // A plain callback with no code or error also loads the log URL, but it leaves the dialog
        // dismissed.
        assertEquals(LOG + "state=2", lastLoaded());
        assertFalse(view.dialog_view.isShowing());
    }

    @Test
    public void aLookalikeHostIsNoCallback() {
        finish(LOGIN, 1);
        // xshop-market.example is neither the shop host nor one of its subdomains, so nothing is
        // logged and the purchase page stays the last load.
        finish("https://xshop-market.example/tigo/hen?code=abc", 2);
        assertTrue(ShadowLog.getLogsForTag("NPay").isEmpty());
        assertTrue(lastLoaded().startsWith("https://checkout.npay.example/purchase?sku=pos.gem.60"));
    }
}
