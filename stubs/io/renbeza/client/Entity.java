// Stand-in for the outside card-payment SDK's type (io.renbeza.client.Entity):
// the entity in charge of processing a transaction.
package io.renbeza.client;

public interface Entity {
}
