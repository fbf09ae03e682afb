package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.DataRequest;

/**
 *Żądanie encji będącej kolekcją
 */
public class EntityCollectionElementRequest extends DataRequest{

    /**
     * Id elementu encji
     */
    private final int _elementId;

    /**
     *Konstruktor domyślny
     * @param elementId Id elementu encji
     * @param actionTypeId Opcjonalny ID typu akcji żądania
     * @param dataRequestTypeId ID typu żądania
     * @param isRequired Informacja czy wartość jest wymagana
     * @param dataRequestSourceId Opcjonalny ID typu źródła danych
     */
    public EntityCollectionElementRequest(int elementId, Integer actionTypeId,
                                          int dataRequestTypeId, boolean isRequired, Integer dataRequestSourceId){
        // The shared request data goes to DataRequest first. Only the element id belongs to this
        // class, and it is stored as given with no range check.
        super(actionTypeId, dataRequestTypeId, isRequired, dataRequestSourceId);
        this._elementId = elementId;
    }

    /**
     * Wykonuje zapytanie o id elementu encji
     * @return id elementu encji
     */
    public int getElementId(){
        return _elementId;
    }

}
