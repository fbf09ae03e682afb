/*
 * Message kinds with fixed int codes 0 to 3; getType maps a code back to its constant and returns
 * null for any code outside that range.
 */
package pl.zallatia.android.wapromobile.utils;

public enum HandlerMessage {
    Start(0),
    Progress(1),
    Error(2),
    Success(3);

    private int _value;

    HandlerMessage(final int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    public static HandlerMessage getType(int value)
    {
        HandlerMessage type = null;
        for (HandlerMessage message : HandlerMessage.values()) {
            if (message.getValue() == value) {
                type = message;
                break;
            }
        }

        return type;
    }
}
