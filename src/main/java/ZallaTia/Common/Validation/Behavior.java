package ZallaTia.Common.Validation;

/**
 * Jedno zachowanie właściwości (widoczna, tylko do odczytu, wymagana) z jego wartością.
 */
public class Behavior {

    private BehaviorType _behaviorType = BehaviorType.Unknown;
    private boolean _value;

    public BehaviorType getBehaviorType() {
        return _behaviorType;
    }

    public void setBehaviorType(BehaviorType behaviorType) {
        _behaviorType = behaviorType;
    }

    public boolean getValue() {
        return _value;
    }

    public void setValue(boolean value) {
        _value = value;
    }
}
