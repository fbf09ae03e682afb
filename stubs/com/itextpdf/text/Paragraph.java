// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Paragraph), handing on to OpenPDF.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

    public Paragraph(float leading) {
        super(leading);
    }

    public Paragraph(float leading, String string, Font font) {
        super(leading, string, font);
    }
}
