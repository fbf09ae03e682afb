/*
 * Describes how data is gathered before an action. The DataRequestManager with its per-component
 * requests is fixed at construction. Static data is appended one item at a time and read back
 * through an iterator. The creation and relation maps are handed out directly for callers to fill.
 * These two maps have the same types as the parameters of IComponentDataProcessor.processData.
 */
package ZallaTia.Common.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Opis zbierania danych dla akcji: żądania do komponentów, dane statyczne oraz informacje dla
 * procesora danych (tworzenie danych i relacje), według ID encji.
 */
public class CollectingDataRelation {

    private final DataRequestManager _dataRequestManager;
    private final List<IComponentData> _staticData = new ArrayList<IComponentData>();
    private final Map<Integer, Boolean> _dataCreation = new HashMap<Integer, Boolean>();
    private final Map<Integer, List<IComponentDataRelationship>> _dataRelation = new HashMap<Integer, List<IComponentDataRelationship>>();

    public CollectingDataRelation(DataRequestManager dataRequestManager) {
        _dataRequestManager = dataRequestManager;
    }

    public DataRequestManager getDataRequestManager() {
        return _dataRequestManager;
    }

    /**
     * Returns only an iterator, so new static data can be added only through addStaticData.
     */
    public Iterator<IComponentData> getStaticData() {
        return _staticData.iterator();
    }

    public void addStaticData(IComponentData data) {
        _staticData.add(data);
    }

    public Map<Integer, Boolean> getDataCreation() {
        return _dataCreation;
    }

    public Map<Integer, List<IComponentDataRelationship>> getDataRelation() {
        return _dataRelation;
    }
}
