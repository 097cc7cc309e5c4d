/* Stand-in for the NPay billing SDK's NPayResponseData: the outcome of one purchase dialog. */
package io.npay.purchase_payment;

/**
 * The five given strings are held unchanged, each read back by its getter.
 */
public class NPayResponseData {
    private final String id_checkout, id_trx, sku, id_customer, status;

    public NPayResponseData(String id_checkout, String id_trx, String sku, String id_customer, String status) {
        this.id_checkout = id_checkout;
        this.id_trx = id_trx;
        this.sku = sku;
        this.id_customer = id_customer;
        this.status = status;
    }

    public String getId_checkout() {
        return id_checkout;
    }

    public String getId_trx() {
        return id_trx;
    }

    public String getSku() {
        return sku;
    }

    public String getId_customer() {
        return id_customer;
    }

    public String getStatus() {
        return status;
    }
}
