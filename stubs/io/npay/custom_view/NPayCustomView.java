/*
 * Stand-in for the NPay billing SDK's NPayCustomView: the purchase dialog, a WebView on the NPay purchase page whose
 * client is this project's NPayWebViewClient, with a spinner over it until the client dismisses it.
 * pcjson.send(json) hands a JSON answer to the page (onNPayResponse(json)).
 */
package io.npay.custom_view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import io.npay.resources.NPayDeviceInfo;
import io.npay.user_credentials.NPayWebViewClient;

public class NPayCustomView {
    public final Context context;
    public final Dialog dialog_view;
    public final WebView webView;
    public final PageJson pcjson = new PageJson();
    private final ProgressBar progress;

    public class PageJson {
        public void send(String json) {
            webView.evaluateJavascript("onNPayResponse(" + json + ");", null);
        }
    }

    public NPayCustomView(Context context, String sku) {
        this.context = context;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new NPayWebViewClient(this));
        progress = new ProgressBar(context);
        FrameLayout page = new FrameLayout(context);
        page.addView(webView);
        page.addView(progress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        dialog_view = new Dialog(context);
        dialog_view.setContentView(page);
        webView.loadUrl("https://checkout.npay.example/purchase?sku=" + Uri.encode(sku)
                + "&sdk_key=" + Uri.encode(new NPayDeviceInfo(context).getSdkKey()));
    }

    public void dismissProgressDialog() {
        progress.setVisibility(View.GONE);
    }
}
