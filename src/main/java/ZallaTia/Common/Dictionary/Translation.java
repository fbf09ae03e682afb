/*
 * Maps text ids to translations. getContext returns the live map, so callers' changes go straight
 * into it. putAllContext overwrites entries that have equal ids.
 */
package ZallaTia.Common.Dictionary;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Zbiór tłumaczeń: identyfikator tekstu -> tłumaczenie z kontekstem.
 */
public class Translation {

    private final Map<UUID, TranslationInfo> _context = new HashMap<UUID, TranslationInfo>();

    public Map<UUID, TranslationInfo> getContext() {
        return _context;
    }

    public void putAllContext(Map<UUID, TranslationInfo> context) {
        _context.putAll(context);
    }
}
