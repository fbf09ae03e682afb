/*
 * Pairs a property name with the list of behaviors that apply to it; the list is kept as the
 * reference passed in, so later changes made to it by the caller show through getBehaviors.
 */
package ZallaTia.Common.Validation;

import java.util.List;

/**
 * Zachowania jednej właściwości.
 */
public class PropertyBehavior {

    private final String _propertyName;
    private final List<Behavior> _behaviors;

    public PropertyBehavior(String propertyName, List<Behavior> behaviors) {
        _propertyName = propertyName;
        _behaviors = behaviors;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public List<Behavior> getBehaviors() {
        return _behaviors;
    }
}
