/* Stand-in for the NPay billing SDK's purchase listener. */
package io.npay.purchase_payment;

public interface OnPurchaseDataListener {
    void onPurchaseDataReceive(NPayResponseData checkout);
}
