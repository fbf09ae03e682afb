// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.BaseColor): the colour OpenPDF takes.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor BLACK = new BaseColor(0, 0, 0);
    public static final BaseColor WHITE = new BaseColor(255, 255, 255);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
