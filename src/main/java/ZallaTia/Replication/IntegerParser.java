/*
 * Reads a run of ASCII decimal digit bytes as an int, with no sign handling.
 */
package ZallaTia.Replication;

public class IntegerParser {
    private static final int Radix = 10;

    public static int getIntValue(byte[] value, int start, int length) {
        int result = 0;

        if (value.length > 0 && length > 0) {
            result = Character.digit(value[start], Radix);

            // Each digit shifts the total one decimal place: bytes 0, 4, 2 give 0, 4, then 42.
            for (int i = 1; i < length; i++)
                result = (result * Radix) + Character.digit(value[i + start], Radix);
        }

        return result;
    }
}
