// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.pdf.PdfPTable), handing on to OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    public PdfPTable(float[] relativeWidths) {
        super(relativeWidths);
    }

    public float writeSelectedRows(int rowStart, int rowEnd, float xPos, float yPos, PdfContentByte canvas) {
        return writeSelectedRows(rowStart, rowEnd, xPos, yPos, canvas.canvas);
    }
}
