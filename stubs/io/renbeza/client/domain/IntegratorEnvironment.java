// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.domain.IntegratorEnvironment):
// the kind of program that integrates the payment app.
package io.renbeza.client.domain;

public abstract class IntegratorEnvironment {

    public static class JavaEnvironment extends IntegratorEnvironment {

        private final String mDescription;
        private final String mAppId;

        public JavaEnvironment() {
            this(null, null);
        }

        public JavaEnvironment(String description, String appId) {
            mDescription = description;
            mAppId = appId;
        }
    }
}
