// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Chunk), handing on to OpenPDF.
package com.itextpdf.text;

public class Chunk extends com.lowagie.text.Chunk implements Element {

    public static final Chunk NEWLINE = new Chunk("\n");

    public Chunk(String content) {
        super(content);
    }
}
