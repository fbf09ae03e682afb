/*
 * Groups data requests by component ID. Because it uses LinkedHashMap, components stay in the
 * order in which their first request was added.
 */
package ZallaTia.Common.Component;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Żądania danych pogrupowane według ID komponentu, od którego dane są zbierane.
 */
public class DataRequestManager {

    private final Map<Integer, DataRequestList> _request = new LinkedHashMap<Integer, DataRequestList>();

    public Map<Integer, DataRequestList> getRequest() {
        return _request;
    }

    public void addRequest(int componentId, IDataRequest dataRequest) {
        // The component's list is created on first use, so each ID maps to a single list and its
        // requests are kept in call order.
        DataRequestList list = _request.get(componentId);
        if (list == null) {
            list = new DataRequestList();
            _request.put(componentId, list);
        }
        list.add(dataRequest);
    }
}
