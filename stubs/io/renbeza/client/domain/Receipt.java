// Stand-in for the outside card-payment SDK's type (io.renbeza.client.domain.Receipt):
// a receipt to print or show as a QR code.
package io.renbeza.client.domain;

public interface Receipt {
}
