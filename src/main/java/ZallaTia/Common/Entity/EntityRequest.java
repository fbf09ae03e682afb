package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.DataRequest;

/**
 *Klasa żądania encji
 */
public class EntityRequest extends DataRequest {

    /**
     * Encja
     */
    private final Entity _entity;

    /**
     *Konstruktor domyślny
     * @param entity Encja
     * @param actionTypeId Opcjonalny ID typu akcji żądania
     * @param dataRequestTypeId ID typu żądania
     * @param isRequired Informacja czy wartość jest wymagana
     * @param dataRequestSourceId Opcjonalny ID typu źródła danych
     */
    public EntityRequest(Entity entity, Integer actionTypeId,
                         int dataRequestTypeId, boolean isRequired, Integer dataRequestSourceId){
        // The base request data is set first. The entity may be null, in which case getEntity
        // returns null.
        super(actionTypeId, dataRequestTypeId, isRequired, dataRequestSourceId);

        this._entity = entity;
    }

    /**
     * Wykonuje zapytanie o enkapsulowaną encję
     * @return Encja
     */
    public Entity getEntity(){
        return this._entity;
    }

}
