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

    /**
     * Czy warunek jest spełniony dla danych.
     */
    public boolean isSatisfied(EntityData data) {
        Object value = data.getValue(_entityField.getEntity(), _entityField.getEntityMapping());
        return _value == null ? value == null : _value.equals(value);
    }
}
