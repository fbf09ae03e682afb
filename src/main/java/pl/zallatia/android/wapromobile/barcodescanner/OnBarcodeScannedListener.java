/*
 * Callback that receives one scanned barcode as text.
 */
package pl.zallatia.android.wapromobile.barcodescanner;

public interface OnBarcodeScannedListener {
    void onBarcodeScanned(String barcode);
}
