/*
 * Wraps one android.hardware.Camera. openDriver opens it if needed, sets rotation and starts the
 * preview on the given surface, and closeDriver stops and releases it. The camera handle is the
 * only shared state. The flash and frame-request methods return quietly or false while it is null,
 * so calls before openDriver or after closeDriver do nothing.
 */
package ZallaTia.Controls.BarcodeScanner.Camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Kamera skanera: podgląd na powierzchni okna, lampa błyskowa i pojedyncze klatki podglądu
 * przekazywane do dekodowania.
 */
@SuppressWarnings("deprecation")
public class CameraManager
{
    private final Context _context;
    private final boolean _portrait;
    private Camera _camera;

    public CameraManager(Context context, boolean portrait)
    {
        _context = context;
        _portrait = portrait;
    }

    public void openDriver(SurfaceHolder holder) throws IOException
    {
        // An already open camera is reused, so a second openDriver does not open the device twice.
        if (_camera == null)
            _camera = Camera.open();
        // Camera.open returns null when the device has no back-facing camera; that case becomes an
        // IOException for the caller.
        if (_camera == null)
            throw new IOException("Brak kamery");
        // Portrait layout rotates the preview by 90 degrees so it is shown upright.
        if (_portrait)
            _camera.setDisplayOrientation(90);
        _camera.setPreviewDisplay(holder);
        _camera.startPreview();
    }

    public void closeDriver()
    {
        if (_camera == null)
            return;
        _camera.stopPreview();
        _camera.release();
        // Clearing the handle lets a later openDriver open the camera again and makes the other
        // methods no-ops meanwhile.
        _camera = null;
    }

    public boolean hasFlash()
    {
        return _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Włącza lub wyłącza lampę; false, gdy kamera nie jest otwarta lub nie obsługuje lampy.
     */
    public boolean setFlashOn(boolean on)
    {
        if (_camera == null)
            return false;
        Camera.Parameters parameters = _camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // A null list means the camera reports no flash modes. An unsupported mode returns false
        // instead of being set.
        if (parameters.getSupportedFlashModes() == null || !parameters.getSupportedFlashModes().contains(mode))
            return false;
        parameters.setFlashMode(mode);
        _camera.setParameters(parameters);
        return true;
    }

    /**
     * Następna klatka podglądu trafi do handlera jako komunikat what (obj: bajty NV21, arg1/arg2:
     * szerokość/wysokość).
     */
    public void requestPreviewFrame(final Handler handler, final int what)
    {
        if (_camera == null)
            return;
        // A one-shot callback delivers a single frame, so the caller must request again for each
        // further frame.
        _camera.setOneShotPreviewCallback((data, camera) -> {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The size comes from the current preview parameters, so arg1 and arg2 describe the
            // delivered buffer.
            handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
        });
    }
}
