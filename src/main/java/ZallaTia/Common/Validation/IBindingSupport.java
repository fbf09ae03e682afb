package ZallaTia.Common.Validation;

import java.util.List;

/**
 * Kontrolka, którą można powiązać z właściwością encji. Zmiany jej właściwości przekazuje przez
 * onPropertyChange do swojego PropertyChangeHandler.
 */
public interface IBindingSupport {
    void addBinding(Binding binding);
    void clearBindings();
    List<Binding> getBindings();
    PropertyChangeHandler getPropertyHandler();
    void onPropertyChange(String propertyName, Object value) throws Exception;
}
