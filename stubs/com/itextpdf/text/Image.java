// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Image), handing on to OpenPDF.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image implements Element {

    public Image(com.lowagie.text.Image image) {
        super(image);
    }

    public static Image getInstance(byte[] imageBytes) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imageBytes));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }
}
