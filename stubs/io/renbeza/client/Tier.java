// Stand-in for the outside card-payment SDK's type (io.renbeza.client.Tier):
// the origin of a transaction.
package io.renbeza.client;

public interface Tier {
}
