// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfPCell), handing on to OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell() {
    }

    /** A Phrase or a Paragraph (which is a Phrase in OpenPDF). */
    public PdfPCell(com.lowagie.text.Phrase phrase) {
        super(phrase);
    }

    public PdfPCell(Image image) {
        super(image);
    }

    public PdfPCell(Image image, boolean fit) {
        super(image, fit);
    }

    public PdfPCell(PdfPTable table) {
        super(table);
    }
}
