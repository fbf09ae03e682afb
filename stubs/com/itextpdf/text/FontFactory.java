// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.FontFactory), handing on to OpenPDF. A font file
// is read from the class path (where an APK keeps its assets/) or else from the file system; a
// name with no readable file gets OpenPDF's standard font.
package com.itextpdf.text;

import com.lowagie.text.pdf.BaseFont;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class FontFactory {

    private static final Map<String, byte[]> sFonts = new HashMap<String, byte[]>();

    private FontFactory() {
    }

    public static void register(String path, String alias) {
        try {
            InputStream in = FontFactory.class.getClassLoader().getResourceAsStream(path);
            if (in == null && new File(path).isFile()) {
                in = new FileInputStream(path);
            }
            if (in == null) {
                System.err.println("FontFactory: brak pliku czcionki " + path);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            sFonts.put(alias.toLowerCase(), bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Font getFont(String fontName, String encoding, boolean embedded, float size, int style) {
        byte[] file = sFonts.get(fontName.toLowerCase());
        if (file != null) {
            try {
                BaseFont baseFont = BaseFont.createFont(fontName + ".ttf", encoding, embedded, true, file, null);
                return new Font(new com.lowagie.text.Font(baseFont, size, style));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new Font(com.lowagie.text.FontFactory.getFont(fontName, encoding, embedded, size, style));
    }
}
