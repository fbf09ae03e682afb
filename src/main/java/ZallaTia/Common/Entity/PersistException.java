/*
 * Save failure with a fixed, untranslated description that also serves as its message.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Exception.LibraryException;

/**
 * Błąd zapisu encji.
 */
public class PersistException extends LibraryException {

    public PersistException() {
        super("Nie udało się zapisać danych.");
    }
}
