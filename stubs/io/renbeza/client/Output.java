// Stand-in for the outside card-payment SDK's type (io.renbeza.client.Output):
// a result that can be turned into another form.
package io.renbeza.client;

public interface Output {

    boolean immutable();

    <T> T toOutput(OutputType<T> type, Integer index, Integer logLevel, String tag);
}
