// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.DocumentException), handing on to OpenPDF.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception cause) {
        super(cause);
    }
}
