/*
 * Two connection states, each carrying a fixed integer code via getValue.
 */
package ZallaTia.Data.SqlClient;

public enum ConnectionState {
    Closed(0), Open(1);

    private int _value;

    private ConnectionState(final int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
