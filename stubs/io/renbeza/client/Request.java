// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.Request). The payment is
// taken by the outside Renbeza payment app, which is not there: process() answers unpaid through
// the action's failure callback.
package io.renbeza.client;

import io.renbeza.client.transaction.PaymentTransaction;

public class Request {

    static final String NO_PAYMENT_APP = "(brak aplikacji płatniczej Renbeza, płatność nie została zrealizowana)";

    private final Manager<PaymentTransaction> mManager;
    private final PaymentTransaction mPayment;
    private final long mRequestCode;

    public Request(Manager<PaymentTransaction> manager, PaymentTransaction payment, long requestCode) {
        mManager = manager;
        mPayment = payment;
        mRequestCode = requestCode;
    }

    public void process() {
        mPayment.onFailure(mManager, this, new Failure(NO_PAYMENT_APP));
    }
}
