// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Rectangle), handing on to OpenPDF.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle implements Element {

    public Rectangle(com.lowagie.text.Rectangle rectangle) {
        super(rectangle);
    }
}
