// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Font), handing on to OpenPDF.
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    public Font(com.lowagie.text.Font font) {
        super(font);
    }
}
