package pl.zallatia.android.wapromobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Czy urządzenie ma aparat (skanowanie kodów kamerą).
 */
public class CameraFeature {

    public static boolean isCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
