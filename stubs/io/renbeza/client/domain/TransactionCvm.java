// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.TransactionCvm):
// the cardholder verification method of a transaction.
package io.renbeza.client.domain;

public interface TransactionCvm {
}
