// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.ReceiptToken):
// the token of a receipt as the acquirer gives it.
package io.renbeza.client.domain;

public interface ReceiptToken {
}
