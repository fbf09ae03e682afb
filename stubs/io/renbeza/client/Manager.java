// Stand-in for the Renbeza card-payment client SDK (io.renbeza.client.Manager): a manager takes
// requests of one kind of action.
package io.renbeza.client;

import java.util.function.Consumer;

public interface Manager<T> {

    void requestFor(T action, long requestCode, Consumer<Request> onRequest);
}
