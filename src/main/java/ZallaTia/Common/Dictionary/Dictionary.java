/*
 * Holds one shared translation set, which initialize installs and clear drops, and answers text
 * lookups against it. All three operations lock the instance, so a lookup never sees a set that is
 * only half replaced.
 */
package ZallaTia.Common.Dictionary;

import java.util.UUID;

/**
 * Słownik tłumaczeń tekstów aplikacji. Tekst szukany jest po identyfikatorze i kontekście; gdy
 * tłumaczenia brak, zwracany jest tekst domyślny podany przez wywołującego.
 */
public class Dictionary {

    private static volatile Dictionary _instance = null;

    private DictionaryTranslation _translation = null;

    public static Dictionary getInstance() {
        if (_instance == null) {
            synchronized (Dictionary.class) {
                if (_instance == null) {
                    _instance = new Dictionary();
                }
            }
        }
        return _instance;
    }

    private Dictionary() {
    }

    public synchronized void initialize(DictionaryTranslation translation) {
        _translation = translation;
    }

    public synchronized void clear() {
        _translation = null;
    }

    public synchronized String translate(String uniqueId, String defaultText, ContextType contextType) {
        String result = defaultText;
        // A null or empty id, or having no set installed, returns defaultText. A non-empty id that
        // is not UUID text makes UUID.fromString throw IllegalArgumentException.
        if (_translation != null && uniqueId != null && !uniqueId.isEmpty()) {
            TranslationInfo info = _translation.getContext().get(UUID.fromString(uniqueId));
            // The stored context must match exactly, so an Error entry is not used for a
            // UserMessage request. A null stored text also falls back to the default.
            if (info != null && info.getContextType() == contextType && info.getText() != null) {
                result = info.getText();
            }
        }
        return result;
    }
}
