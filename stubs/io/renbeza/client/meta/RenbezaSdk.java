// Stand-in for the outside card-payment SDK's type (io.renbeza.client.meta.RenbezaSdk):
// how a compatibility note compares the payment app's SDK version.
package io.renbeza.client.meta;

public enum RenbezaSdk {
    LessThan,
    GreaterOrEqualThan
}
