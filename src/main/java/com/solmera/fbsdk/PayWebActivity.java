/*
 * Loads the URL from the start intent into a WebView with JavaScript on and exposes
 * PayJavaScriptInterface to the page. Whichever of its two methods the page calls passes the
 * result to the static mPayCallbackInterface and closes the screen.
 */
package com.solmera.fbsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solberen.resource.R;
import com.solmera.fbsdk.inters.PayCallbackInterface;

/**
 * Shows the platform's web pay page (extra "payurl"); the page reports the outcome through
 * "android_pay".
 */
public class PayWebActivity extends Activity {

	/**
	 * Static and shared across screens: a caller sets it before starting this screen. While it is
	 * null, results are dropped, but the screen still finishes.
	 */
	public static PayCallbackInterface mPayCallbackInterface = null;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_solmera_fbsdk_activity_user_center);
		WebView webView = (WebView) findViewById(R.id.com_solmera_fbsdk_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new PayJavaScriptInterface(), "android_pay");
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("payurl"));
	}

	final class PayJavaScriptInterface {

		@JavascriptInterface
		public void onPaySuccess(int back_vip, int back_glbi) {
			if (mPayCallbackInterface != null) {
				mPayCallbackInterface.onPaySuccess(back_vip, back_glbi);
			}
			// finish runs whether or not a callback is set, so each report from the page closes
			// the screen.
			finish();
		}

		@JavascriptInterface
		public void onPayFailure(String msg) {
			if (mPayCallbackInterface != null) {
				mPayCallbackInterface.onPayFailure(msg);
			}
			finish();
		}
	}
}
