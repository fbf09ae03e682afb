// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Aid):
// the EMV application id of a transaction.
package io.renbeza.client.domain;

public interface Aid {
}
