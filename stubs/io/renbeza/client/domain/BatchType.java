// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.BatchType):
// the type of a batch.
package io.renbeza.client.domain;

public interface BatchType {
}
