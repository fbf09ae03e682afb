package ZallaTia.Common.Entity;

import ZallaTia.Common.Exception.LibraryException;

/**
 * Klasa zawierająca kontekst encji obserwatora
 * 
 *
 */
public class EntityObserverContext {

    /**
     * Klasa zawierająca dane
     */
    private final EntityData _data;


    /**
     * Konstruktor
     */
    public EntityObserverContext(EntityData data) throws  LibraryException
    {
        // The data is stored as given. Null is accepted, and nothing here throws.
        this._data = data;
    }


    /**
     * Wykonuje zapytanie o dane
     * @return Dane encji
     */
    public final EntityData getData() {
        return _data;
    }

}
