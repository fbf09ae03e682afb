package pl.zallatia.android.wapromobile.barcodescanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Odbiera kody z czytnika pracującego w trybie broadcast (akcja i nazwa dodatku z ustawień
 * skanera) i przekazuje je do słuchacza.
 */
public class BarcodeBroadcastReceiver extends BroadcastReceiver {
    private final OnBarcodeScannedListener _listener;
    private String _extraString;

    public BarcodeBroadcastReceiver(OnBarcodeScannedListener listener) {
        _listener = listener;
    }

    public void setExtraString(String extraString) {
        _extraString = extraString;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String barcode = intent.getStringExtra(_extraString);
        if (barcode != null && _listener != null)
            _listener.onBarcodeScanned(barcode.trim());
    }
}
