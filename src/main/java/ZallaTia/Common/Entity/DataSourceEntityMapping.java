package ZallaTia.Common.Entity;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Mapowanie źródło danych - encja
 */
public class DataSourceEntityMapping {

    /**
     * Nazwa mapowania w źródle danyc
     */
    private final String _dataSourceMapping;

    /**
     * Nazwa mapowania w encji
     */
    private final String _entityMapping;

    /**
     * Konstruktor domyślny
     * dataSourceMapping - nazwa mapowania w źródle danych
     * entityMapping - nazwa mapowania w encji
     * @throws LibraryException Wyjątek
     */
    public DataSourceEntityMapping(String dataSourceMapping, String entityMapping) throws LibraryException {
        // Both names are checked before either field is set, so a failed construction leaves no
        // half-built mapping. Empty strings are accepted.
        if (dataSourceMapping == null){
            throw new LibraryException(Dictionary.getInstance().translate("081f0b9e-42d6-4da3-a68a-794fdaf1fd17", "Odwzorowanie w źródle danych nie może być nullem.", ContextType.Error));
        }
        if (entityMapping == null){
            throw new LibraryException(Dictionary.getInstance().translate("ae212b0c-f9a9-4066-a597-2ad4515bad55", "Odwzorowanie w encji nie może być nullem.", ContextType.Error));
        }

        // Both fields are final and never null, so callers may call equals on the getter results
        // directly.
        this._dataSourceMapping = dataSourceMapping;
        this._entityMapping = entityMapping;
    }

    /**
     * Wykonuje zapytanie o odwzorowanie w źródle danych
     * @return Odwzorowanie w źródle danych
     */
    public final String getDataSourceMapping(){
        return _dataSourceMapping;
    }

    /**
     * Wykonuje zapytanie o odwzorowanie w encji
     * @return Odwzorowanie w encji
     */
    public final String getEntityMapping(){
        return _entityMapping;
    }

}
