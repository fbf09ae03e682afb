package ZallaTia.Common.Entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Identyfikator elementu encji: nazwy kluczy (kolumn) z wartościami, w kolejności dodania.
 */
public class EntityIdentity {

    private final Map<String, Object> _keys = new LinkedHashMap<String, Object>();

    public EntityIdentity() {
    }

    public EntityIdentity(String key, Object value) {
        _keys.put(key, value);
    }

    public void addValue(String key, Object value) {
        _keys.put(key, value);
    }

    public Map<String, Object> getKeys() {
        return _keys;
    }
}
