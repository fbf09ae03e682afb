package ZallaTia.Common.Entity;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kontekst danych encji
 */
public class EntityDataContext {

    /**
     * Kolekcja danych kontekstu
     */
    private final Map<Entity, List<DataSourceEntityMapping>> _contextCollection = new HashMap<Entity, List<DataSourceEntityMapping>>();

    /**
     * Wykonuje zapytanie o kolekcję danych kontekstu
     * @return Kolekcja danych kontekstu
     */
    public final Map<Entity, List<DataSourceEntityMapping>> getContextCollection(){
        // This returns the live map, so a caller's changes affect this context directly. Keys are
        // matched through the entity's equals and hashCode.
        return _contextCollection;
    }

    /**
     * Ustawia w kontekście danych encję oraz jej mapowanie ze źródłem danych
     * @param entity Encja
     * @param dataSourceEntityMapping Mapowanie ze źródłem danych
     */
    public final void setContext(Entity entity, DataSourceEntityMapping dataSourceEntityMapping)
            throws LibraryException {

        // Both null checks run before the map is touched, so a rejected call leaves the context
        // unchanged.
        if (entity == null){
            throw new LibraryException(Dictionary.getInstance().translate("a15b8183-ef48-4194-9ed0-f9632d260f66", "Encja nie może być nullem.", ContextType.Error));
        }
        if (dataSourceEntityMapping == null){
            throw new LibraryException(Dictionary.getInstance().translate("81329aba-8d04-485c-b0f4-39cd3d3a50e4", "Mapowanie kontekstu encji ze źródłem danych nie może być nullem.", ContextType.Error));
        }

        // One entity can collect several mappings. A repeated call for the same entity appends to
        // its list instead of replacing it, and duplicates are kept.
        if (_contextCollection.containsKey(entity)) {
            List<DataSourceEntityMapping> dataSourceEntityMappings = _contextCollection.get(entity);
            dataSourceEntityMappings.add(dataSourceEntityMapping); // Lista jest referencją, więc implicite uaktualnia kolekcję _contextCollection
        }
        else{
            List<DataSourceEntityMapping> dataSourceEntityMappings = new ArrayList<DataSourceEntityMapping>();
            dataSourceEntityMappings.add(dataSourceEntityMapping);
            _contextCollection.put(entity, dataSourceEntityMappings);
        }
    }

}
