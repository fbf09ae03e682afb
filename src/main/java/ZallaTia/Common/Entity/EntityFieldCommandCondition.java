/*
 * Immutable pair of an entity field and the value it is compared against. The value may be null
 * and is kept as given.
 */
package ZallaTia.Common.Entity;

/**
 * Warunek wykonania komendy: pole encji musi mieć podaną wartość.
 */
public class EntityFieldCommandCondition {

    private final EntityField _entityField;
    private final Object _value;

    public EntityFieldCommandCondition(EntityField entityField, Object value) {
        _entityField = entityField;
        _value = value;
    }

    public EntityField getEntityField() {
        return _entityField;
    }

    public Object getValue() {
        return _value;
    }
}
