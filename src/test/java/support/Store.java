package support;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Test code alone makes a purchase paid: the store's RESULT_OK answer with purchase data, as the
 * billing stand-in never gives it.
 */
public final class Store {

	private Store() {
	}

	/** The purchase-result Intent of a paid purchase of sku carrying payload. */
	public static Intent paid(Activity activity, String sku, String payload) throws Exception {
		String json = new JSONObject().put("orderId", "GPA.0000-" + sku).put("packageName", activity.getPackageName())
				.put("productId", sku).put("purchaseToken", "token-" + sku).put("developerPayload", payload).toString();
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", "signature-" + sku);
	}
}
