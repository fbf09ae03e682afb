/*
 * One node in a chain of data requests. The four descriptive values are fixed at construction. The
 * parent and sub-level links are set only through setSubLevelDataRequest, which sets both
 * directions at once.
 */
package ZallaTia.Common.Component;

/**
 * Bazowe żądanie danych: typ akcji, typ żądania, wymagalność, źródło i powiązania z żądaniem
 * nadrzędnym i podrzędnym.
 */
public class DataRequest implements IDataRequest {

    /**
     * The action type ID and the source ID are Integer and may be null; the request type ID is a
     * primitive int and always present.
     */
    private final Integer _actionTypeId;
    private final int _dataRequestTypeId;
    private final boolean _isRequired;
    private final Integer _dataRequestSourceId;
    private IDataRequest _parentDataRequest;
    private IDataRequest _subLevelDataRequest;

    public DataRequest(Integer actionTypeId, int dataRequestTypeId, boolean isRequired, Integer dataRequestSourceId) {
        _actionTypeId = actionTypeId;
        _dataRequestTypeId = dataRequestTypeId;
        _isRequired = isRequired;
        _dataRequestSourceId = dataRequestSourceId;
    }

    public Integer getActionTypeId() {
        return _actionTypeId;
    }

    public int getDataRequestTypeId() {
        return _dataRequestTypeId;
    }

    public boolean isRequired() {
        return _isRequired;
    }

    public Integer getDataRequestSourceId() {
        return _dataRequestSourceId;
    }

    @Override
    public IDataRequest getParentDataRequest() {
        return _parentDataRequest;
    }

    @Override
    public IDataRequest getSubLevelDataRequest() {
        return _subLevelDataRequest;
    }

    /**
     * Dołącza żądanie podrzędne i ustawia mu to żądanie jako nadrzędne.
     */
    public void setSubLevelDataRequest(DataRequest subLevelDataRequest) {
        // The parent field has no public setter, so the link is always made from the parent's
        // side. Replacing the child does not clear the old child's parent link, and passing null
        // removes only the forward link.
        _subLevelDataRequest = subLevelDataRequest;
        if (subLevelDataRequest != null) {
            subLevelDataRequest._parentDataRequest = this;
        }
    }
}
