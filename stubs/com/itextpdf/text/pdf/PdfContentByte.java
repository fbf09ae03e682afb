// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfContentByte): holds the OpenPDF canvas of a
// page that PdfPTable.writeSelectedRows draws on.
package com.itextpdf.text.pdf;

public class PdfContentByte {

    final com.lowagie.text.pdf.PdfContentByte canvas;

    PdfContentByte(com.lowagie.text.pdf.PdfContentByte canvas) {
        this.canvas = canvas;
    }
}
