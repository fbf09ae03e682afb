package ZallaTia.Common.Dictionary;

/**
 * Tłumaczenia, którymi zainicjalizowano słownik (Dictionary.initialize).
 */
public class DictionaryTranslation extends Translation {
}
