/*
 * Immutable base for component actions; its only state is the action type ID fixed at
 * construction.
 */
package ZallaTia.Common.Component;

/**
 * Akcja komponentu określona typem akcji.
 */
public class Action {

    private final int _actionTypeId;

    public Action(int actionTypeId) {
        _actionTypeId = actionTypeId;
    }

    public int getActionTypeId() {
        return _actionTypeId;
    }
}
