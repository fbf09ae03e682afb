// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.text.Element): OpenPDF's element, with its alignments.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
