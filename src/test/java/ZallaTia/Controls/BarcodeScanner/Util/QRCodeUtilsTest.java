package ZallaTia.Controls.BarcodeScanner.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The serial number lookup of BarcodeFinderPanel: a QR code matching the configured pattern yields
 * the SerialNumber field, any other code is used as it is.
 */
public class QRCodeUtilsTest {

    private static final String Pattern = "PROD:{Product};SN:{SerialNumber};";

    @Test
    public void aMatchingCodeYieldsItsSerialNumber() {
        String code = "PROD:ABC-1;SN:000123;";

        assertTrue(QRCodeUtils.isCodeCorrect(code, Pattern));
        assertEquals("000123", QRCodeUtils.getValueByTag(code, Pattern, "SerialNumber"));
        assertNull(QRCodeUtils.getValueByTag(code, Pattern, "Batch"));
    }

    @Test
    public void aCodeOutsideThePatternIsNotRead() {
        assertFalse(QRCodeUtils.isCodeCorrect("5901234123457", Pattern));
        assertNull(QRCodeUtils.getValueByTag("5901234123457", Pattern, "SerialNumber"));
    }
}
