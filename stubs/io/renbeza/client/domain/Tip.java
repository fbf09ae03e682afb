// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Tip):
// a tip applied to a transaction.
package io.renbeza.client.domain;

public interface Tip {
}
