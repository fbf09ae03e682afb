package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.DataRequest;

/**
 * Żądanie pola encji
 */
public class EntityFieldRequest extends DataRequest {

    /**
     * Pole encji
     */
    private final EntityField _entityField;

    /**
     * ID typu elementu encji
     */
    private final int _fieldTypeEntityElementId;

    /**
     * ID typu encji
     */
    private final int _fieldTypeEntityId;

    /**
     * Informacja czy pole encji jest kolekcją
     */
    private final boolean _isCollection;

    /**
     * Konstruktor domyślny
     * @param entityField Pole encji
     * @param actionTypeId Opcjonalny ID typu akcji żądania
     * @param dataRequestTypeId ID typu żądania
     * @param isRequired Informacja czy wartość jest wymagana
     * @param dataRequestSourceId Opcjonalny ID typu źródła danych
     * @param fieldTypeEntityId ID typu encji
     * @param fieldTypeEntityElementId ID typu elementu encji
     * @param isCollection Informacja czy pole encji jest kolekcją
     */
    public EntityFieldRequest(EntityField entityField, Integer actionTypeId, int dataRequestTypeId, boolean isRequired,
                              Integer dataRequestSourceId, int fieldTypeEntityId, int fieldTypeEntityElementId,
                              boolean isCollection){
        // The base request data is set first. The remaining values are stored as given, with no
        // null or range checks.
        super(actionTypeId, dataRequestTypeId, isRequired, dataRequestSourceId);

        this._entityField = entityField;
        // The entity type id and the element type id are kept as separate values. The element id
        // is stored whether or not the field is a collection.
        this._fieldTypeEntityId = fieldTypeEntityId;
        this._fieldTypeEntityElementId = fieldTypeEntityElementId;
        // Nothing here ties isCollection to the type ids, so keeping them consistent is up to the
        // caller.
        this._isCollection = isCollection;
    }

    /**
     * Wykonuje zapytanie o pole encji
     * @return Pole encji
     */
    public EntityField getEntityField(){
        return _entityField;
    }

    /**
     * Wykonuje zapytanie o ID typu elementu encji
     * @return ID typu elementu encji
     */
    public int getFieldTypeEntityElementId() { return _fieldTypeEntityElementId; }

    /**
     * Wykonuje zapytanie o ID typu encji
     * @return ID typu encji
     */
    public int getFieldTypeEntityId() { return _fieldTypeEntityId; }

    /**
     * Wykonuje zapytanie o informację czy pole encji jest kolekcją
     * @return Informacja czy pole encji jest kolekcją
     */
    public boolean isCollection(){
        return _isCollection;
    }

}
