// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.BaseFont): OpenPDF's font encodings.
package com.itextpdf.text.pdf;

public final class BaseFont {

    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private BaseFont() {
    }
}
