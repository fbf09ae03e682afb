/*
 * Immutable pair of a text and its context. Dictionary uses the text only when the context equals
 * the requested one and the text is non-null.
 */
package ZallaTia.Common.Dictionary;

/**
 * Przetłumaczony tekst wraz z kontekstem, w którym obowiązuje.
 */
public class TranslationInfo {

    private final String _text;
    private final ContextType _contextType;

    public TranslationInfo(String text, ContextType contextType) {
        _text = text;
        _contextType = contextType;
    }

    public String getText() {
        return _text;
    }

    public ContextType getContextType() {
        return _contextType;
    }
}
