// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.Failure).
package io.renbeza.client;

public class Failure {

    private final String mFailureMessage;

    public Failure(String failureMessage) {
        mFailureMessage = failureMessage;
    }

    public String getFailureMessage() {
        return mFailureMessage;
    }
}
