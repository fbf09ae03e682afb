// Stand-in for the outside card-payment SDK's type (io.renbeza.client.meta.Outcome):
// what a member gives where the payment app's SDK version does not support it.
package io.renbeza.client.meta;

public enum Outcome {
    NULL
}
