// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.transaction.PaymentTransaction):
// a payment to take, with the callbacks that get its outcome.
package io.renbeza.client.transaction;

import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Transaction;

public interface PaymentTransaction {

    Amount getAmount();

    void onSuccess(Request request, Transaction transaction);

    void onResult(Request request, Transaction transaction, Failure failure);

    void onFailure(Manager<?> manager, Request request, Failure failure);

    boolean getEarlyResult();
}
