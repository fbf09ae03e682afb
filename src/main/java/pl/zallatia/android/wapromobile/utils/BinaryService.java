/*
 * Turns numeric image ids into app images. getDrawable looks up the drawable resource named
 * "binary_" plus the id. getBitmap renders that drawable once into a bitmap kept in a cache per
 * id. The single shared instance needs initialize with a context before any lookup, and initialize
 * also empties the cache.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Service.Binary.IBinaryService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

/**
 * Obrazy aplikacji wskazywane liczbowym identyfikatorem (ikony kafelków, list i kart). Obraz o
 * identyfikatorze N to zasób drawable "binary_N"; dla identyfikatora bez obrazu wynik to null.
 */
public class BinaryService implements IBinaryService {
    private static final BinaryService _instance = new BinaryService();
    private Context _context;
    private final SparseArray<Bitmap> _bitmaps = new SparseArray<>();

    public static BinaryService getInstance() {
        return _instance;
    }

    public void initialize(Context context) {
        _context = context;
        _bitmaps.clear();
    }

    public Drawable getDrawable(int binaryId) {
        int resourceId = _context.getResources().getIdentifier("binary_" + binaryId, "drawable", _context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, e.g. id 7 with no binary_7
        // drawable.
        if (resourceId == 0)
            return null;
        return ResourcesCompat.getDrawable(_context.getResources(), resourceId, null);
    }

    @Override
    public Bitmap getBitmap(int binaryId) {
        Bitmap bitmap = _bitmaps.get(binaryId);
        if (bitmap == null) {
            Drawable drawable = getDrawable(binaryId);
            // A missing image is not cached, so every call for that id repeats the resource
            // lookup.
            if (drawable == null)
                return null;
            // Drawables without an intrinsic size report -1 or 0, so they are rendered at 48 by 48
            // pixels.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
            _bitmaps.put(binaryId, bitmap);
        }
        return bitmap;
    }

    /**
     * Barwi obraz podanym kolorem (np. białe ikony w menu); zwraca ten sam obiekt.
     */
    public Drawable setTint(Drawable drawable, int color) {
        if (drawable != null)
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
