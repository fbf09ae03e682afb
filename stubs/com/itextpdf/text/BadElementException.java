// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.BadElementException), handing on to OpenPDF.
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    public BadElementException(Exception cause) {
        super(cause);
    }
}
