// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Phrase), handing on to OpenPDF.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase implements Element {

    public Phrase(String string) {
        super(string);
    }

    public Phrase(String string, Font font) {
        super(string, font);
    }
}
