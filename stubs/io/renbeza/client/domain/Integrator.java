// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.domain.Integrator): who
// integrates the payment app (id, merchant, secret, environment, target).
package io.renbeza.client.domain;

import io.renbeza.client.RenbezaTarget;

public class Integrator {

    private final String mId;
    private final String mMerchant;
    private final char[] mSecret;
    private final IntegratorEnvironment mEnvironment;
    private final RenbezaTarget mTarget;

    public Integrator(String id, String merchant, char[] secret, IntegratorEnvironment environment, RenbezaTarget target) {
        mId = id;
        mMerchant = merchant;
        mSecret = secret;
        mEnvironment = environment;
        mTarget = target;
    }

    public static class Builder {

        private String mId;
        private String mMerchant;
        private char[] mSecret;
        private IntegratorEnvironment mEnvironment;
        private RenbezaTarget mTarget = RenbezaTarget.ANY;

        public Builder id(String id, String merchant) {
            mId = id;
            mMerchant = merchant;
            return this;
        }

        public Builder secret(char[] secret) {
            mSecret = secret;
            return this;
        }

        public Builder javaEnvironment(String description, String appId) {
            mEnvironment = new IntegratorEnvironment.JavaEnvironment(description, appId);
            return this;
        }

        public Builder target(RenbezaTarget target) {
            mTarget = target;
            return this;
        }

        public Integrator build() {
            return new Integrator(mId, mMerchant, mSecret, mEnvironment, mTarget);
        }
    }
}
