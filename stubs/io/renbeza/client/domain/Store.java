// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Store):
// the store of a transaction.
package io.renbeza.client.domain;

public interface Store {
}
