package ZallaTia.Controls.BarcodeScanner;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * Okno skanowania kodów kamerą: podgląd z ramką, kamera i obsługa odczytanego kodu.
 */
public interface ICaptureActivity
{
    ViewfinderView getViewfinderView();
    Handler getHandler();
    CameraManager getCameraManager();
    void handleDecode(Result rawResult, Bitmap barcode);
    void drawViewfinder();
}
