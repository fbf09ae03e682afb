// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.TransactionState):
// the state of a transaction.
package io.renbeza.client.domain;

public interface TransactionState {
}
