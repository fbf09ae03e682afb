package ZallaTia.Common;

import java.nio.charset.Charset;

/**
 * Zamienia tekst komunikatu na bajty w kodowaniu protokołu replikacji (UTF-8).
 */
public class CharsetEncoder {

    private static final Charset ProtocolCharset = Charset.forName("UTF-8");

    public static byte[] encode(String text) {
        return text.getBytes(ProtocolCharset);
    }
}
