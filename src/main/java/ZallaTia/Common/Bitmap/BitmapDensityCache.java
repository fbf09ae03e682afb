package ZallaTia.Common.Bitmap;

import android.util.DisplayMetrics;
import android.util.SparseIntArray;

/**
 * Gęstość, w której przygotowane są obrazy dla ekranu o danej gęstości: najbliższy standardowy
 * próg gęstości Androida (ldpi...xxxhdpi) nie mniejszy niż gęstość ekranu, zapamiętywany dla
 * każdej gęstości ekranu.
 */
public class BitmapDensityCache {

    private static volatile BitmapDensityCache _instance;

    private static final int[] Densities = {
            DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH,
            DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH};

    private final SparseIntArray _densities = new SparseIntArray();

    public static BitmapDensityCache getInstance() {
        if (_instance == null) {
            synchronized (BitmapDensityCache.class) {
                if (_instance == null) {
                    _instance = new BitmapDensityCache();
                }
            }
        }
        return _instance;
    }

    private BitmapDensityCache() {
    }

    /**
     * Np. 200 dpi - 240 (hdpi), 480 - 480, powyżej 640 - 640. Bez gęstości (null): gęstość ekranu.
     */
    public synchronized Integer getDensity(Integer screenDpi) {
        if (screenDpi == null)
            return (int) BitmapManager.getInstance().getScreenDpi();
        int index = _densities.indexOfKey(screenDpi);
        if (index >= 0) {
            return _densities.valueAt(index);
        }
        int density = Densities[Densities.length - 1];
        for (int item : Densities) {
            if (item >= screenDpi) {
                density = item;
                break;
            }
        }
        _densities.put(screenDpi, density);
        return density;
    }
}
