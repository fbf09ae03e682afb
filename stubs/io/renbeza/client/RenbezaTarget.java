// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.RenbezaTarget): which
// payment app variant a client talks to.
package io.renbeza.client;

public enum RenbezaTarget {
    ANY,
    PRODUCTION
}
