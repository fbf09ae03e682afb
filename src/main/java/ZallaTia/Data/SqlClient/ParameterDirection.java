/*
 * Parameter directions with fixed integer codes; getValue is package-private, so only this package
 * reads them.
 */
package ZallaTia.Data.SqlClient;

public enum ParameterDirection {
    Input(1), InputOutput(3), Output(2), ReturnValue(6);

    private int _value;

    private ParameterDirection(final int value) {
        _value = value;
    }

    int getValue() {
        return _value;
    }
}
