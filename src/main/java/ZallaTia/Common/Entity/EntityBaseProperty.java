package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IComponentDataProperty;

/**
 * Klasa bazowa właściwości komponentu związanych z encją
 *
 */
public class EntityBaseProperty implements IComponentDataProperty {

    /**
     *Pole encji
     */
    private final EntityField _entityField;

    /**
     * Opcjonalny typ akcji dla komponentu
     */
    private final Integer _componentActionTypeId;

    /**
     * Źródło danych potrzebnych
     * komponentowi
     */
    private final int _dataProvidedSourceTypeId;

    /**
     * Alias pola encji
     */
    private final String _alias;

    /**
     * Konstrutor domyślny
     * @param entityField Pole encji
     * @param componentActionTypeId Opcjonalny typ akcji dla komponentu
     * @param dataProvidedSourceTypeId Źródło danych potrzebnych komponentowi
     * @param alias Alias pola encji
     */
    public EntityBaseProperty(EntityField entityField, Integer componentActionTypeId,
                              int dataProvidedSourceTypeId, String alias){
        // Nothing is validated here. entityField, componentActionTypeId and alias may all be null,
        // and readers of this property must allow for that.
        this._entityField = entityField;
        // This is an Integer so that null can mean no action type. The source type id is a plain
        // int and always has a value.
        this._componentActionTypeId = componentActionTypeId;
        this._dataProvidedSourceTypeId = dataProvidedSourceTypeId;
        this._alias = alias;

    }

    /**
     * Wykonuje zapytanie o ID typu akcji komponentu
     * @return ID typu akcji komponentu
     */
    public Integer getComponentActionTypeId(){
        return _componentActionTypeId;
    }

    /**
     * Wykonuje zapytanie o ID typu źródła danych, jakiego oczekuje komponent
     * @return ID typu źródła danych, jakiego oczekuje komponent
     */
    public int getDataProvidedSourceTypeId(){
        return _dataProvidedSourceTypeId;
    }

    /**
     * Wykonuje zapytanie o alias pola encji
     * @return Alias pola encji
     */
    public String getAlias(){
        return _alias;
    }

    /**
     * Wykonuje zapytanie o pole encji
     * @return Pole encji
     */
    public EntityField getEntityField(){
        return _entityField;
    }

}
