// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Pos):
// data of the point of sale a transaction carries.
package io.renbeza.client.domain;

public interface Pos {
}
