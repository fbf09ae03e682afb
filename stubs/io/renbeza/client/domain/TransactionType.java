// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.TransactionType):
// the type of a transaction.
package io.renbeza.client.domain;

public interface TransactionType {
}
