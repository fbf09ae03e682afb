// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.Client).
package io.renbeza.client;

import io.renbeza.client.transaction.TransactionManager;

public class Client {

    private final ClientOptions mOptions;
    private final TransactionManager mTransactionManager;

    Client(ClientOptions options) {
        mOptions = options;
        mTransactionManager = new TransactionManager(this);
    }

    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }
}
