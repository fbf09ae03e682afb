// Stand-in for the outside card-payment SDK's type (io.renbeza.client.OutputType):
// a form a result can be turned into.
package io.renbeza.client;

public interface OutputType<T> {
}
