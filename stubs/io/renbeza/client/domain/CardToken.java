// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.CardToken):
// the card-on-file token of a card.
package io.renbeza.client.domain;

public interface CardToken {
}
