/*
 * Converts Java strings to byte arrays in one of several single-byte code pages for Polish text,
 * trims trailing decimal zeros from number strings, and formats dates as year-month-day. Text
 * conversion first encodes to UTF-8. It then walks the bytes and replaces each two-byte sequence
 * of a supported Polish letter with that letter's single byte from the chosen code page table,
 * while all other bytes pass through. The public int constants select the table, and all four
 * tables share one index order, so each recognised UTF-8 pair maps to a fixed index. The methods
 * keep no state and can be called in any order.
 */
package pl.zallatia.android.wapromobile.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Conversion {

    /**
     * Selectors for convertToCodePage; UTF8 has no table, so it and any value not listed here
     * return the plain UTF-8 bytes.
     */
    public static final int UTF8 = 0;
    public static final int MAZOVIA = 1;
    public static final int LATIN2 = 2;
    public static final int WINDOWS_EE = 3;
    public static final int IBM_CP_852 = 4;

    // ą ć ę ł ń ó ś ź ż Ą Ć Ę Ł Ń Ó Ś Ź Ż in each code page
    private static final char[] MAZOVIA_CODE_TABLE = {0x86, 0x8D, 0x91, 0x92, 0xA4, 0xA2, 0x9E, 0xA6, 0xA7, 0x8F, 0x95, 0x90, 0x9C, 0xA5, 0xA3, 0x98, 0xA0, 0xA1};
    private static final char[] LATIN2_CODE_TABLE = {0xB1, 0xE6, 0xEA, 0xB3, 0xF1, 0xF3, 0xB6, 0xBC, 0xBF, 0xA1, 0xC6, 0xCA, 0xA3, 0xD1, 0xD3, 0xA6, 0xAC, 0xAF};
    private static final char[] WINDOWS_EE_CODE_TABLE = {0xB9, 0xE6, 0xEA, 0xB3, 0xF1, 0xF3, 0x9C, 0x9F, 0xBF, 0xA5, 0xC6, 0xCA, 0xA3, 0xD1, 0xD3, 0x8C, 0x8F, 0xAF};
    private static final char[] IBM_CP_852_CODE_TABLE = {0xA5, 0x86, 0xA9, 0x88, 0xE4, 0xA2, 0x98, 0xAB, 0xBE, 0xA4, 0x8F, 0xA8, 0x9D, 0xE3, 0xE0, 0x97, 0x8D, 0xBD};

    /**
     * The converted result is never longer than the UTF-8 encoding, because each recognised pair
     * shrinks to one byte. For example, 'ż' encodes as bytes -59, -68, which select
     * codePageTable[8]; i moves past both bytes while j moves by one.
     */
    public static byte[] convertToCodePage(String text, int codePage) throws UnsupportedEncodingException {

        byte[] utf8TextBytes = text.getBytes(StandardCharsets.UTF_8);
        // Sized for the case where nothing is replaced; the unused tail is cut off by the copy at
        // the end.
        byte[] convertedBytes = new byte[utf8TextBytes.length];

        char[] codePageTable = null;

        switch (codePage) {
            case IBM_CP_852:
                codePageTable = IBM_CP_852_CODE_TABLE;
                break;
            case WINDOWS_EE:
                codePageTable = WINDOWS_EE_CODE_TABLE;
                break;
            case MAZOVIA:
                codePageTable = MAZOVIA_CODE_TABLE;
                break;
            case LATIN2:
                codePageTable = LATIN2_CODE_TABLE;
                break;
        }

        // i reads UTF-8 bytes and j writes output bytes; they drift apart by one for each replaced
        // letter.
        int i = 0;
        int j = 0;
        if (codePageTable != null) {
            while (i < utf8TextBytes.length) {
                // Unknown two-byte sequences copy only the lead byte; the next byte is processed on its own
                switch (utf8TextBytes[i]) {
                    // Java bytes are signed, so -60, -59 and -61 are the UTF-8 lead bytes 0xC4,
                    // 0xC5 and 0xC3; the second byte picks the table index in the order given by
                    // the table comment.
                    case -60:
                        switch (utf8TextBytes[i + 1]) {
                            case -124:
                                // The cast keeps only the low eight bits of the char, which is
                                // enough for every table value.
                                convertedBytes[j] = (byte) codePageTable[9];
                                break;
                            case -123:
                                convertedBytes[j] = (byte) codePageTable[0];
                                break;
                            case -122:
                                convertedBytes[j] = (byte) codePageTable[10];
                                break;
                            case -121:
                                convertedBytes[j] = (byte) codePageTable[1];
                                break;
                            case -104:
                                convertedBytes[j] = (byte) codePageTable[11];
                                break;
                            case -103:
                                convertedBytes[j] = (byte) codePageTable[2];
                                break;
                            default:
                                convertedBytes[j] = utf8TextBytes[i];
                                i--;
                                break;
                        }
                        // Together with the loop's own i++, a matched pair advances i by two.
                        i++;
                        break;
                    case -59:
                        switch (utf8TextBytes[i + 1]) {
                            case -127:
                                convertedBytes[j] = (byte) codePageTable[12];
                                break;
                            case -126:
                                convertedBytes[j] = (byte) codePageTable[3];
                                break;
                            case -125:
                                convertedBytes[j] = (byte) codePageTable[13];
                                break;
                            case -124:
                                convertedBytes[j] = (byte) codePageTable[4];
                                break;
                            case -102:
                                convertedBytes[j] = (byte) codePageTable[15];
                                break;
                            case -101:
                                convertedBytes[j] = (byte) codePageTable[6];
                                break;
                            case -71:
                                convertedBytes[j] = (byte) codePageTable[16];
                                break;
                            case -70:
                                convertedBytes[j] = (byte) codePageTable[7];
                                break;
                            case -69:
                                convertedBytes[j] = (byte) codePageTable[17];
                                break;
                            case -68:
                                convertedBytes[j] = (byte) codePageTable[8];
                                break;
                            default:
                                convertedBytes[j] = utf8TextBytes[i];
                                i--;
                                break;
                        }
                        i++;
                        break;
                    case -61:
                        switch (utf8TextBytes[i + 1]) {
                            case -109:
                                convertedBytes[j] = (byte) codePageTable[14];
                                break;
                            case -77:
                                convertedBytes[j] = (byte) codePageTable[5];
                                break;
                            default:
                                convertedBytes[j] = utf8TextBytes[i];
                                i--;
                                break;
                        }
                        i++;
                        break;
                    // ASCII and every other byte, including those of unrelated multibyte
                    // characters, are copied unchanged.
                    default:
                        convertedBytes[j] = utf8TextBytes[i];
                        break;
                }
                i++;
                j++;
            }

            // Points at the converted buffer so the shared copy below trims it to j bytes.
            utf8TextBytes = convertedBytes;
        } else {
            // Without a table the whole UTF-8 encoding is returned as a copy.
            j = utf8TextBytes.length;
        }

        byte[] result = new byte[j];
        System.arraycopy(utf8TextBytes, 0, result, 0, j);

        return result;
    }

    /**
     * Removes zeros after a decimal point or comma, and then the separator itself when nothing
     * follows it: '12.500' gives '12.5', '3.000' gives '3', and '100' is returned unchanged
     * because it has no separator. An empty string comes back empty.
     */
    public static String trimTrailingZeros(String stringValue) {
        int indexOfLastNotZero = stringValue.length() - 1;
        if (stringValue.contains(".") || stringValue.contains(",")) {
            // Stopping at index 0 means the first character is never checked as a zero. So '.0'
            // loses the zero at index 1, then its point, and becomes an empty string.
            while (indexOfLastNotZero > 0 && stringValue.charAt(indexOfLastNotZero) == '0') {
                indexOfLastNotZero--;
            }
            if (stringValue.charAt(indexOfLastNotZero) == '.' || stringValue.charAt(indexOfLastNotZero) == ',') {
                indexOfLastNotZero--;
            }
        }

        return stringValue.substring(0, indexOfLastNotZero + 1);
    }

    public static String DateToStr(Date date){
        // Creating the formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers; it uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }
}
