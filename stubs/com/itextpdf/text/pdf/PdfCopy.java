// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfCopy): joins pages of PDFs through OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

import java.io.OutputStream;

public class PdfCopy extends com.lowagie.text.pdf.PdfCopy {

    public PdfCopy(Document document, OutputStream os) {
        super(document, os);
    }
}
