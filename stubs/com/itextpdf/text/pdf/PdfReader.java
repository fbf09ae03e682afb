// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfReader), handing on to OpenPDF.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(byte[] pdf) throws IOException {
        super(pdf);
    }

    public PdfReader(String filename) throws IOException {
        super(filename);
    }
}
