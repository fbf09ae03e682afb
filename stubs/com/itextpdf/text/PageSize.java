// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.PageSize): OpenPDF's page sizes.
package com.itextpdf.text;

public final class PageSize {

    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);

    private PageSize() {
    }
}
