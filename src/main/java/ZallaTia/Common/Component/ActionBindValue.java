/*
 * Action that also carries the EntityField to bind. Unlike the type ID, the field can be replaced
 * after construction through setEntityField.
 */
package ZallaTia.Common.Component;

import ZallaTia.Common.Entity.EntityField;

/**
 * Akcja wiązania wartości z polem encji.
 */
public class ActionBindValue extends Action {

    private EntityField _entityField;

    public ActionBindValue(int actionTypeId, EntityField entityField) {
        super(actionTypeId);
        _entityField = entityField;
    }

    public EntityField getEntityField() {
        return _entityField;
    }

    public void setEntityField(EntityField entityField) {
        _entityField = entityField;
    }
}
