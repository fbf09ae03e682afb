/*
 * Builds a fresh EntityData from the collected data. For each entity id flagged true in
 * dataCreations, it adds an EntityId field holding that id, but only when the result has neither
 * an element nor an EntityId value for that entity. One shared instance is created lazily and
 * holds no state, so separate calls do not affect each other.
 */
package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.Action;
import ZallaTia.Common.Component.IComponentData;
import ZallaTia.Common.Component.IComponentDataProcessor;
import ZallaTia.Common.Component.IComponentDataRelationship;
import ZallaTia.Common.Exception.LibraryException;

import java.util.List;
import java.util.Map;

/**
 * Procesor danych encji: łączy zebrane dane w nowe EntityData. Encja oznaczona do utworzenia
 * (dataCreations), dla której nie zebrano elementu, dostaje w danych pole EntityId ze swoim ID.
 */
public class EntityDataProcessor implements IComponentDataProcessor {

    private static volatile EntityDataProcessor _instance = null;

    public static EntityDataProcessor getInstance() throws LibraryException {
        if (_instance == null) {
            synchronized (EntityDataProcessor.class) {
                if (_instance == null) {
                    _instance = new EntityDataProcessor();
                }
            }
        }
        return _instance;
    }

    private EntityDataProcessor() {
    }

    @Override
    public IComponentData processData(IComponentData componentData, Map<Integer, Boolean> dataCreations,
                                      Map<Integer, List<IComponentDataRelationship>> dataRelations, Action action) throws Exception {
        EntityData result = new EntityData();
        // Merging into a new object keeps the EntityId additions out of the caller's data. The
        // cast requires componentData to be an EntityData; null passes the cast and merge ignores
        // it.
        result.merge((EntityData) componentData);
        for (Map.Entry<Integer, Boolean> creation : dataCreations.entrySet()) {
            // Entity equality and hash are by id, so this new key finds data stored under any
            // Entity with the same id.
            Entity entity = new Entity(creation.getKey());
            // Example: with {5: true, 7: false} and no element for 5, entity 5 gets EntityId = 5.
            // Entity 7 is skipped, and any EntityId already present is kept.
            if (Boolean.TRUE.equals(creation.getValue()) && result.getFirstElement(entity) == null
                    && !result.isEntityValueFromDataCollection("EntityId", entity)) {
                result.setValue(entity, "EntityId", creation.getKey());
            }
        }
        return result;
    }
}
