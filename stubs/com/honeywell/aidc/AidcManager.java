// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.AidcManager): there is no
// Honeywell scanner on this device, so the manager is handed over but makes no barcode reader.
package com.honeywell.aidc;

import android.content.Context;

public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private AidcManager() {
    }

    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() throws ScannerUnavailableException {
        throw new ScannerUnavailableException("Brak skanera Honeywell w urządzeniu");
    }

    public void close() {
    }
}
