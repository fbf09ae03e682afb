package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IComponentDataProperty;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Właściwość komponentu zawierająca informację o kontekście encji i mapowaniu w źródle danych
 *
 */
public class EntityDataSourceProperty implements IComponentDataProperty {

    /**
     * Kontekst danych encji
     */
    private final EntityDataContext _entityDataContext;

    /**
     * Konstruktor domyślny
     * @param entityDataContext Kontekst danych encji
     */
    public EntityDataSourceProperty(EntityDataContext entityDataContext){
        // The context is not checked here, but getDataSourceMapping dereferences it for any
        // non-null entity.
        this._entityDataContext = entityDataContext;

    }

    /**
     * Wykonuje zapytanie o kontekst danych encji
     * @return Kontekst danych encji
     */
    public EntityDataContext getEntityDataContext(){
        return _entityDataContext;
    }

    /**
     * Dostarcza nazwę mapowania w źródle danych
     * @param entity Encja źródłowa
     * @param entityFieldMapping Pole encji
     * @return Nazwa mapowania w źródle danych
     */
    public String getDataSourceMapping(Entity entity, String entityFieldMapping){
        String result = null;

        if (entity != null){
            Map<Entity, List<DataSourceEntityMapping>> contextCollection = _entityDataContext.getContextCollection();
            if (contextCollection.containsKey(entity)){
                List<DataSourceEntityMapping> entityMappings = contextCollection.get(entity);

                Iterator<DataSourceEntityMapping> entityMappingIterator = entityMappings.iterator();
                // The loop stops at the first mapping whose entity name matches. When one field
                // has several mappings, the earliest one added wins. The result is null for a null
                // entity, an unknown entity or no match.
                while (entityMappingIterator.hasNext() && result == null){
                    DataSourceEntityMapping entityMapping = entityMappingIterator.next();
                    if (entityMapping.getEntityMapping().equals(entityFieldMapping)){
                        result = entityMapping.getDataSourceMapping();
                    }
                }
            }
        }

        return result;
    }

}
