/* Stand-in for the NPay billing SDK's Tigo API listener: the token and customer look-ups answer here. */
package io.npay.tigo;

public interface OnNPayTigoAPIResponsesListener {
    void onNPayTigoAPITokenResponseReceived(String msisdn, String countryCode);

    void onNPayTigoAPICustomerResponseReceived(boolean customerReceived, String jsonCustomer);
}
