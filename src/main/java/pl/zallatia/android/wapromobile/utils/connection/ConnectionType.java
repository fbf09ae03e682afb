/*
 * Maps the integer codes 0, 1 and 2 to connection kinds and back.
 */
package pl.zallatia.android.wapromobile.utils.connection;

public enum ConnectionType
{
    NONE(0),
    BLUETOOTH(1),
    WIFI(2);

    private int _value;

    ConnectionType(final int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }

    public static ConnectionType getType(final int value)
    {
       // A linear search that stops at the first match; an unknown code such as 7 falls back to
       // NONE, as 0 does.
       ConnectionType result = NONE;
        for(int i = 0, l = ConnectionType.values().length; i < l && result == NONE; i++)
        {
            final ConnectionType _connectionType = ConnectionType.values()[i];
            if(_connectionType.getValue() == value)
                result = _connectionType;
        }
        return result;
    }
}
