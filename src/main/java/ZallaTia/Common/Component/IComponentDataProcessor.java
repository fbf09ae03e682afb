/*
 * Turns collected data into the data an action uses; the two maps are those CollectingDataRelation
 * exposes through getDataCreation and getDataRelation.
 */
package ZallaTia.Common.Component;

import java.util.List;
import java.util.Map;

/**
 * Przetwarza dane zebrane dla akcji komponentu.
 */
public interface IComponentDataProcessor {
    IComponentData processData(IComponentData componentData, Map<Integer, Boolean> dataCreations,
                               Map<Integer, List<IComponentDataRelationship>> dataRelations, Action action) throws Exception;
}
