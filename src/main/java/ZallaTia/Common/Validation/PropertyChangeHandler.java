/*
 * Keeps, for one owner object, the bindings it takes part in and forwards each property or
 * behavior change to all of them, passing the owner so a binding can tell which side changed.
 * Registration and queries are synchronized on the handler. The two fire methods iterate a copy
 * taken under the lock, so a binding may add or remove itself during a notification without
 * breaking the loop.
 */
package ZallaTia.Common.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rozsyła zmiany właściwości i ich zachowań obiektu (encji lub kontrolki) do powiązań (Binding),
 * w których ten obiekt uczestniczy.
 */
public class PropertyChangeHandler {

    private final Object _owner;
    private final List<Binding> _bindings = new ArrayList<Binding>();

    public PropertyChangeHandler(Object owner) {
        _owner = owner;
    }

    public Object getOwner() {
        return _owner;
    }

    synchronized void addBinding(Binding binding) {
        // Adding the same binding twice is ignored, so each change reaches a binding once.
        if (!_bindings.contains(binding)) {
            _bindings.add(binding);
        }
    }

    synchronized void removeBinding(Binding binding) {
        _bindings.remove(binding);
    }

    /**
     * Czy właściwość właściciela jest powiązana.
     */
    public synchronized boolean isConnected(String propertyName) {
        for (Binding binding : _bindings) {
            if (binding.isConnected(_owner, propertyName)) {
                return true;
            }
        }
        return false;
    }

    public void firePropertyChange(String propertyName, Object value) {
        for (Binding binding : snapshot()) {
            binding.propertyChanged(_owner, propertyName, value);
        }
    }

    public void firePropertyBehaviorChange(PropertyBehavior propertyBehavior) {
        for (Binding binding : snapshot()) {
            binding.behaviorChanged(_owner, propertyBehavior);
        }
    }

    private synchronized List<Binding> snapshot() {
        return new ArrayList<Binding>(_bindings);
    }
}
