/*
 * Checks that IntegerParser.getIntValue reads a decimal number from an offset and length: "00042"
 * gives 42, the middle byte of "x2y" gives 2, and an empty array gives 0.
 */
package ZallaTia.Replication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replication frames carry their length as decimal digits before the payload. */
@RunWith(RobolectricTestRunner.class)
public class IntegerParserTest {
    @Test
    public void readsTheFrameLengthFromItsDigits() {
        byte[] frame = "00042:payload".getBytes();
        assertEquals(42, IntegerParser.getIntValue(frame, 0, 5));
        assertEquals(2, IntegerParser.getIntValue("x2y".getBytes(), 1, 1));
        assertEquals(0, IntegerParser.getIntValue(new byte[0], 0, 5));
    }
}
