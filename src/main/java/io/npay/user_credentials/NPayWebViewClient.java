/*
 * Drives a sign-in dialog shown in a WebView: it closes the dialog on certain exit URLs, reveals
 * it once the sign-in page has loaded, and handles a callback URL. A callback carrying a code
 * starts an async token request with that code. The token response starts an async customer
 * lookup, and the customer JSON, or a fixed 404 JSON, is sent through customView.pcjson. One
 * counter, loaded_times, is shared by all page-finish branches. Each branch acts only on every
 * second finish it sees, then resets the counter.
 */
package io.npay.user_credentials;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.npay.custom_view.NPayCustomView;
import io.npay.resources.NPayDeviceInfo;
import io.npay.tigo.NPayAsyncTigoCustomer;
import io.npay.tigo.NPayAsyncTigoToken;
import io.npay.tigo.OnNPayTigoAPIResponsesListener;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NPayWebViewClient extends WebViewClient implements OnNPayTigoAPIResponsesListener {
    /**
     * Shared by every branch in onPageFinished, so an unmatched odd count left by one page carries
     * over into the next page's parity check.
     */
    Integer loaded_times = 0;
    NPayCustomView customView;

    public NPayWebViewClient(NPayCustomView customView){
        this.customView = customView;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Whole-string, case-insensitive matches, so the same URL with any query or extra path
        // does not end the dialog.
        if (url.equalsIgnoreCase("http://www.shop-market.example/")
                || url.equalsIgnoreCase("https://www.shop-market.example/")
                || url.equalsIgnoreCase("https://api.payments-sdk.example/inapp/?action=close_dialog")) {

            view.stopLoading();

            customView.dialog_view.dismiss();
        } else {
            // Every other URL loads in this same view; returning true below tells WebView the
            // navigation was handled here.
            view.loadUrl(url);
        }

        return true;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {

        // Substring checks: the login page, or the Modes page with gw=1 but not mod=3, on either
        // scheme.
        if ((url.contains("http://id.account-portal.example/Modes.php") && url.contains("gw=1") && !url.contains("mod=3")) || url.contains("http://id.account-portal.example/login.php") ||(url.contains("https://id.account-portal.example/Modes.php") && url.contains("gw=1") && !url.contains("mod=3")) || url.contains("https://id.account-portal.example/login.php")
                ) {

            loaded_times = loaded_times + 1;

            // Example: the first finish makes the count 1 and does nothing; the second makes it 2,
            // which shows the dialog, hides the progress dialog and resets to 0.
            if (loaded_times % 2 == 0) { // It will be single pass because it will be called two times

                loaded_times = 0;

                customView.dialog_view.show();
                super.onPageFinished(view, url);
                customView.dismissProgressDialog();
            }
        }



        if (url.contains("https://api.payments-sdk.example/inapp") && url.contains("sandbox_mode")) {

            loaded_times = loaded_times + 1;

            if (loaded_times % 2 == 0) { // It will be single pass because it will be called two times

                loaded_times = 0;
                customView.dismissProgressDialog();
            }
        }

        // On the second finish of this address, the fixed 404 JSON is sent instead of customer
        // data.
        if (url.contains("prod.api.tigo.com/v1/tigo/mobile/msisdnAuth/net_code")) {

            loaded_times = loaded_times + 1;
            if (loaded_times % 2 == 0) {
                loaded_times = 0;
                customView.pcjson.send("{\"meta\":{\"code\":404,\"status\":\"Not Found\",\"description\":\"The resource you are trying to reach is unavailable or does not exist.\"},\"data\":{\"message\":\"\"}}");

            }
        } else if (isTigoCallbackUrl(url)) {
            // A leftover count of 1 is pushed to an odd value so this page still needs its own two calls
            if (loaded_times == 1) {
                loaded_times = 3;
            } else {
                loaded_times = loaded_times + 1;
            }

            if (loaded_times % 2 == 0) { // It will be single pass because it will be called two times

                loaded_times = 0;

                // A code starts the token exchange; the code and the SDK key are passed to the
                // async task as form-style parameters.
                if (url.contains("code=")) {
                    JSONObject getvars = parseGetVars(url);

                    String code = "";

                    // isNull is also true when the key is absent, so code stays empty in that
                    // case.
                    if (!getvars.isNull("code")) {
                        try {
                            code = getvars.getString("code");
                        } catch (JSONException e) {
                        }
                    }

                    NPayDeviceInfo deviceInfo = new NPayDeviceInfo(customView.context);

                    String sdk_key = deviceInfo.getSdkKey();

                    NPayAsyncTigoToken tigoTokenRequest = new NPayAsyncTigoToken(this, customView.context);
                    tigoTokenRequest
                            .execute("https://api.payments-sdk.example/config/v1/tigo/token/", "code=" + code, "sdk_key=" + sdk_key);


                } else {

                    // Both branches forward the raw query string to the log endpoint, and only the
                    // branch without error= also dismisses the dialog.
                    if (url.contains("error=")) {
                        String getvars = parseGetVarsString(url);
                        view.loadUrl("https://api.payments-sdk.example/config/v1/tigo/log/?" + getvars);
                    } else {

                        customView.dialog_view.dismiss();

                        String getvars = parseGetVarsString(url);
                        view.loadUrl("https://api.payments-sdk.example/config/v1/tigo/log/?" + getvars);
                    }

                }

            }
        }
    }

    private static boolean isTigoCallbackUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null) {
            return false;
        }
        if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (!host.equals("shop-market.example") && !host.endsWith(".shop-market.example")) {
            return false;
        }
        return path.startsWith("/tigo/hen");
    }

    private JSONObject parseGetVars(String url) {

        JSONObject getVars = new JSONObject();

        // The greedy .* makes the capture start after the last '?', so a?x=1?y=2 yields only y=2.
        Pattern uri = Pattern.compile(".*\\?(.+)");

        Matcher m = uri.matcher(url);

        if (m.find()) {

            String[] splitGetVars = m.group(1).split("&");
            for (int i = 0; i < splitGetVars.length; i++) {
                // Values are not URL-decoded; code=ab=c splits into three parts and stores ab, a
                // bare key stores an empty string, and a repeated key keeps its last value.
                String[] keyVals = splitGetVars[i].split("=");

                try {
                    getVars.put(keyVals[0], keyVals.length > 1 ? keyVals[1] : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return getVars;

        } else {
            return getVars;
        }
    }


    private String parseGetVarsString(String url) {
        String getVars = "";

        // Returns the empty string when there is no '?' or nothing follows it.
        Pattern uri = Pattern.compile(".*\\?(.+)");

        Matcher m = uri.matcher(url);

        if (m.find()) {

            getVars = m.group(1);

        }

        return getVars;
    }

    @Override
    public void onNPayTigoAPITokenResponseReceived(String msisdn, String countryCode) {

        // An empty msisdn or country code ends the flow with the fixed 404 JSON; otherwise the
        // customer lookup continues with this object as its listener.
        if (msisdn.equals("") || countryCode.equals("")) {
            customView.pcjson.send("{\"meta\":{\"code\":404,\"status\":\"Not Found\",\"description\":\"The resource you are trying to reach is unavailable or does not exist.\"},\"data\":{\"message\":\"\"}}");
        } else {

            NPayAsyncTigoCustomer asyncTigoCustomer = new NPayAsyncTigoCustomer(customView.context, this);
            asyncTigoCustomer.execute(msisdn, countryCode);
        }

    }

    @Override
    public void onNPayTigoAPICustomerResponseReceived(boolean customerReceived,
                                                String jsonCustomer) {
        // The customer JSON is forwarded unchanged; a failed lookup yields the same 404 JSON used
        // elsewhere.
        if (customerReceived) {
            customView.pcjson.send(jsonCustomer);
        } else {
            customView.pcjson.send("{\"meta\":{\"code\":404,\"status\":\"Not Found\",\"description\":\"The resource you are trying to reach is unavailable or does not exist.\"},\"data\":{\"message\":\"\"}}");
        }

    }
}
