// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.Renbeza): the payment app
// is an outside host that cannot be had here, so every payment is answered unpaid (see Request).
package io.renbeza.client;

import java.util.concurrent.Callable;

public final class Renbeza {

    private static Client sClient;

    private Renbeza() {
    }

    /** Hands back the client made earlier, or makes one from the options the callable gives. */
    public static synchronized Client clientOrNew(Callable<ClientOptions> options) {
        if (sClient == null) {
            try {
                sClient = new Client(options.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sClient;
    }
}
