package ZallaTia.Common.Dictionary;

/**
 * Kontekst tłumaczenia: komunikat błędu albo komunikat dla użytkownika.
 */
public enum ContextType {
    Error,
    UserMessage
}
