/*
 * Checks Conversion.convertToCodePage against the JDK's encoders for three Polish code pages and
 * UTF-8, and against fixed bytes for Mazovia.
 */
package pl.zallatia.android.wapromobile.utils;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.Charset;

import org.junit.Test;

/** Printers take Polish letters in their own code page: one byte a letter, the rest as it is. */
public class ConversionTest {
    /**
     * Holds all nine Polish letters in lower and upper case plus digits, a space and a comma, so
     * every letter mapping and the pass-through of other characters are exercised.
     */
    private static final String TEXT = "Zażółć gęślą jaźń ĄĆĘŁŃÓŚŹŻ 1,5";

    @Test
    public void convertsPolishLettersToEachPrinterCodePage() throws Exception {
        assertArrayEquals(TEXT.getBytes(Charset.forName("ISO-8859-2")), Conversion.convertToCodePage(TEXT, Conversion.LATIN2));
        assertArrayEquals(TEXT.getBytes(Charset.forName("windows-1250")), Conversion.convertToCodePage(TEXT, Conversion.WINDOWS_EE));
        assertArrayEquals(TEXT.getBytes(Charset.forName("IBM852")), Conversion.convertToCodePage(TEXT, Conversion.IBM_CP_852));
        // In Mazovia "a" stays as it is, ą becomes 0x86 and Ż becomes 0xA1, one byte per letter.
        assertArrayEquals(new byte[]{'a', (byte) 0x86, (byte) 0xA1}, Conversion.convertToCodePage("aąŻ", Conversion.MAZOVIA));
        assertArrayEquals(TEXT.getBytes("UTF-8"), Conversion.convertToCodePage(TEXT, Conversion.UTF8));
    }
}
