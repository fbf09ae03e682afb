// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Scheme):
// the scheme of a card.
package io.renbeza.client.domain;

public interface Scheme {
}
