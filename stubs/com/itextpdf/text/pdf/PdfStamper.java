// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfStamper): draws over the pages of a finished
// PDF through OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper {

    private final com.lowagie.text.pdf.PdfStamper mStamper;

    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException {
        try {
            mStamper = new com.lowagie.text.pdf.PdfStamper(reader, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public PdfContentByte getOverContent(int pageNum) {
        return new PdfContentByte(mStamper.getOverContent(pageNum));
    }

    public void close() throws DocumentException, IOException {
        try {
            mStamper.close();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
