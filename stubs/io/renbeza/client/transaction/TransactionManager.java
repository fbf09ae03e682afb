// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.transaction.TransactionManager):
// makes a request for a payment and hands it to the caller to process.
package io.renbeza.client.transaction;

import io.renbeza.client.Client;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;

import java.util.function.Consumer;

public class TransactionManager implements Manager<PaymentTransaction> {

    private final Client mClient;

    public TransactionManager(Client client) {
        mClient = client;
    }

    @Override
    public void requestFor(PaymentTransaction payment, long requestCode, Consumer<Request> onRequest) {
        onRequest.accept(new Request(this, payment, requestCode));
    }
}
