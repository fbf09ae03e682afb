/*
 * Runs the scan loop between the main thread and a background decode thread. The constructor
 * builds zxing hints, starts the decode thread and asks for the first frame. The camera delivers
 * that frame straight to the decode handler, which decodes it and posts DecodedMessage or
 * FailedMessage back to this main-looper handler. A failure asks for another frame. A success
 * stops the loop and hands the result to the activity. Clearing _running ends the loop;
 * quitSynchronously does that, stops the decode thread and drops pending messages.
 */
package ZallaTia.Controls.BarcodeScanner.Decode;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.ICaptureActivity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Pętla skanowania: pobiera klatkę podglądu, dekoduje ją (zxing) w osobnym wątku i albo podaje
 * odczytany kod oknu (handleDecode), albo prosi o następną klatkę.
 */
public class CaptureActivityHandler extends Handler
{
    /**
     * FrameMessage goes to the decode handler; the other two codes come back to this handler.
     */
    private static final int FrameMessage = 1;
    private static final int DecodedMessage = 2;
    private static final int FailedMessage = 3;

    private final ICaptureActivity _activity;
    private final CameraManager _cameraManager;
    private final MultiFormatReader _reader = new MultiFormatReader();
    private final HandlerThread _decodeThread = new HandlerThread("decode");
    private final Handler _decodeHandler;
    private boolean _running = true;

    public CaptureActivityHandler(ICaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
                                  CameraManager cameraManager)
    {
        // Bound to the main looper, so handleMessage and the activity callbacks run on the UI
        // thread whichever thread builds the handler.
        super(Looper.getMainLooper());
        _activity = activity;
        _cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Without this hint the reader tries every format it supports; an empty collection counts
        // as no restriction.
        if (decodeFormats != null && !decodeFormats.isEmpty())
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null)
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        _reader.setHints(hints);
        _decodeThread.start();
        _decodeHandler = new Handler(_decodeThread.getLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        };
        requestFrame();
    }

    private void requestFrame()
    {
        if (_running)
        {
            _cameraManager.requestPreviewFrame(_decodeHandler, FrameMessage);
            _activity.drawViewfinder();
        }
    }

    private void decode(byte[] data, int width, int height)
    {
        Result result = null;
        try
        {
            // The crop spans the whole frame, so a code is found anywhere in the picture, not only
            // inside the drawn target frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = _reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch (Exception ignored)
        {
            // No code in this frame; the next one is requested.
        }
        finally
        {
            // Resetting in finally clears per-decode state whether decoding succeeded or threw, so
            // the next frame starts fresh.
            _reader.reset();
        }
        obtainMessage(result != null ? DecodedMessage : FailedMessage, result).sendToTarget();
    }

    @Override
    public void handleMessage(Message message)
    {
        if (!_running)
            return;
        if (message.what == DecodedMessage)
        {
            // The flag is cleared before handleDecode, so later messages are ignored, no further
            // frames are requested, and the result is handed over once.
            _running = false;
            _activity.handleDecode((Result) message.obj, null);
        }
        else
            requestFrame();
    }

    /**
     * Kończy skanowanie i wątek dekodowania.
     */
    public void quitSynchronously()
    {
        _running = false;
        _decodeThread.quit();
        try
        {
            // Waits at most 500 ms; a result posted later is still ignored because _running is
            // already false.
            _decodeThread.join(500);
        }
        catch (InterruptedException ignored)
        {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
