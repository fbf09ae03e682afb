// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfPageEventHelper): OpenPDF's page events,
// handed on with the writer and document the caller made.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

public class PdfPageEventHelper extends com.lowagie.text.pdf.PdfPageEventHelper {

    @Override
    public final void onEndPage(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
        onEndPage((PdfWriter) writer, ((PdfWriter) writer).document);
    }

    public void onEndPage(PdfWriter writer, Document document) {
    }
}
