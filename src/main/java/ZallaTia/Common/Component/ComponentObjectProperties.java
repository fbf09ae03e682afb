package ZallaTia.Common.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Właściwości obiektu (kontrolki) komponentu według nazwy, przekazywane dostawcy obiektów.
 */
public class ComponentObjectProperties {

    private final Map<String, Object> _properties = new HashMap<String, Object>();

    public Object get(String name) {
        return _properties.get(name);
    }

    public void put(String name, Object value) {
        _properties.put(name, value);
    }
}
