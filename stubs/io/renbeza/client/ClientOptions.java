// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.ClientOptions).
package io.renbeza.client;

import android.content.Context;

import io.renbeza.client.domain.Integrator;

public class ClientOptions {

    private final Context mContext;
    private final Integrator mIntegrator;

    public ClientOptions(Context context, Integrator integrator) {
        mContext = context;
        mIntegrator = integrator;
    }
}
