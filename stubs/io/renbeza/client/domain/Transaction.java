// Stand-in for the Renbeza card-payment client SDK: the transaction a payment callback carries.
// The first commit's src/main/java/io/renbeza/client/domain/Transaction.kt declares the full
// interface but needs some twenty SDK types absent from the tree, so it stays out of the build;
// the stand-in answers unpaid and never makes a transaction.
package io.renbeza.client.domain;

public interface Transaction {
}
