// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Acquirer):
// the acquirer of a transaction.
package io.renbeza.client.domain;

public interface Acquirer {
}
