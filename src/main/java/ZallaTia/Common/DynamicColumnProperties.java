package ZallaTia.Common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Właściwości kolumny dynamicznej (np. atrybutu): dozwolone wartości z ich opisami.
 */
public class DynamicColumnProperties {

    private final Map<String, String> _values = new LinkedHashMap<String, String>();

    public Map<String, String> getValues() {
        return _values;
    }
}
