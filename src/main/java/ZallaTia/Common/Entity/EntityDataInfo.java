package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IDataRequest;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Zwraca informacje o danych encji
 *
 */
public class EntityDataInfo {

    /**
     * Kontekst danych encji
     */
    private EntityDataContext _entityDataContext;

    /**
     * Żądanie danych encji
     */
    private IDataRequest _entityDataRequest;

    /**
     * Wykonuje zapytanie o kontekst danych encji
     * @return Kontekst danych encji
     */
    public final EntityDataContext getEntityDataContext(){
        // This returns null until setEntityDataContext succeeds. The setter refuses null, so once
        // a context is set it cannot be cleared.
        return _entityDataContext;
    }

    /**
     * Wykonuje zapytanie o żądanie danych encji
     * @return Żądanie danych encji
     */
    public final IDataRequest getEntityDataRequest(){
        // This is null until setEntityDataRequest succeeds. A rejected null leaves the previous
        // request in place.
        return _entityDataRequest;
    }

    /**
     * Ustawia kontekst danych encji
     * @param entityDataContext Kontekst danych encji
     */
    public final void setEntityDataContext(EntityDataContext entityDataContext)
            throws LibraryException {
        if (entityDataContext == null){
            throw new LibraryException(Dictionary.getInstance().translate("ea1f97b2-0a65-4643-bc11-91680b3a5005", "Kontekst danych encji nie może być nullem.", ContextType.Error));
        }

        _entityDataContext = entityDataContext;
    }

    /**
     * Ustawia żądanie danych encji
     * @param entityDataRequest Żądanie danych encji
     */
    public final void setEntityDataRequest(IDataRequest entityDataRequest)
            throws LibraryException {
        if (entityDataRequest == null){
            throw new LibraryException(Dictionary.getInstance().translate("45d14551-8c23-4ee2-8fd1-a9ec21583b16", "Żądanie danych encji nie może być nullem.", ContextType.Error));
        }

        _entityDataRequest = entityDataRequest;
    }

}
