// Stand-in for iText 5 (AGPL, not used here; com.itextpdf.license.LicenseKey): this stand-in holds no licence key
// and refuses every licence file; the PDF work itself is done by OpenPDF (com.lowagie.text).
package com.itextpdf.license;

import java.io.InputStream;

public final class LicenseKey {

    private LicenseKey() {
    }

    public static void loadLicenseFile(InputStream licenseFile) {
        throw new IllegalStateException("Brak klucza licencji iText: plik licencji nie został przyjęty");
    }
}
