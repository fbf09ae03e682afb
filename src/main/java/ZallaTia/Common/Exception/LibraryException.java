package ZallaTia.Common.Exception;

/**
 * Wyjątek biblioteki. Opis (description) to tekst dla użytkownika, który ExceptionHandler pokazuje
 * jako kategorię błędu; komunikat (message) to szczegół techniczny.
 */
public class LibraryException extends Exception {

    private final String _description;

    public LibraryException(String description) {
        super(description);
        _description = description;
    }

    public LibraryException(String description, String message) {
        super(message);
        _description = description;
    }

    public String getDescription() {
        return _description;
    }
}
