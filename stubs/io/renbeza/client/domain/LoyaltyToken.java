// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.LoyaltyToken):
// the token of a loyalty card.
package io.renbeza.client.domain;

public interface LoyaltyToken {
}
