/*
 * Decodes, rescales and caches bitmaps so that images from byte arrays, resources and files match
 * the screen dpi given to initialize. A single shared instance holds the Resources, the screen
 * dpi, a correction factor and a low-density flag. initialize must run before any resource method,
 * because decoding reads the stored Resources. Resource bitmaps and drawables sit in
 * soft-reference caches keyed by resource id, so the garbage collector may drop them, and a later
 * lookup then decodes again. Byte-array images are scaled from a density looked up per dpi, while
 * resource bitmaps are scaled by the correction factor.
 */
package ZallaTia.Common.Bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;

public class BitmapManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BitmapManager _instance;

    /**
     * Soft references keyed by resource id; an entry whose bitmap was collected or recycled is
     * removed on the next lookup.
     */
    private SparseArray<SoftReference<Bitmap>> _resourceBitmapCache = new SparseArray<>();
    /**
     * Filled only by getResourceDrawable on the low-density branch.
     */
    private SparseArray<SoftReference<Drawable>> _resourceDrawableCache = new SparseArray<>();

    private Resources _resources;
    private float _screenDpi;
    /**
     * Scale factor applied to resource bitmaps when the screen is not below xhigh density; with
     * 1.5, a 100x40 bitmap becomes 150x60.
     */
    private float _corrector;
    /**
     * True when the dpi given to initialize is below DisplayMetrics.DENSITY_XHIGH (320); it picks
     * the branch taken in getResourceBitmap and getResourceDrawable.
     */
    private boolean _isTabletWithLowerDensity;

    private int _deviceDensity;

    private BitmapManager() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static BitmapManager getInstance() {
        if (_instance == null) {
            synchronized (BitmapManager.class) {
                if (_instance == null) {
                    _instance = new BitmapManager();
                }
            }
        }
        return _instance;
    }

    public Bitmap createBitmap(byte[] imageData, Integer screenDpi) {
        return createBitmap(imageData, null, screenDpi);
    }

    public Bitmap createBitmap(byte[] imageData, BitmapFactory.Options options, Integer screenDpi) {
        Bitmap bitmap = null;
        Integer imageDensity = BitmapDensityCache.getInstance().getDensity(screenDpi);

        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inPurgeable = true;

        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        // The Integer density is unboxed and compared with the float dpi, and the division below
        // is float division: with an image density of 320 and a screen dpi of 480 the ratio is
        // about 0.667, so a 300-pixel-wide image becomes 450 wide.
        if (bitmap != null && imageDensity != _screenDpi) {
            float wspProporcji = imageDensity / _screenDpi;
            int newImageWidth = (int) (bitmap.getWidth() / wspProporcji);
            int newImageHeight = (int) (bitmap.getHeight() / wspProporcji);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true);
            // createScaledBitmap can return the same object when the size is unchanged, and
            // recycling it then would free the bitmap being returned.
            if (bitmap != scaledBitmap)
                bitmap.recycle();
            bitmap = scaledBitmap;
        }

        return bitmap;
    }

    public byte[] getByteArray(Bitmap bmp, Bitmap.CompressFormat compressFormat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bmp != null) {
            // Quality 100 is the highest setting; a null bitmap yields an empty array rather than
            // null.
            bmp.compress(compressFormat, 100, out);
        }
        return out.toByteArray();
    }

    public byte[] getByteArray(Bitmap bmp) {
        return this.getByteArray(bmp, Bitmap.CompressFormat.JPEG);
    }

    public int getDeviceDensity() {
        return _deviceDensity;
    }

    public Drawable getEmptyDrawable() {
        Drawable emptyDrawable = new Drawable() {

            @Override
            public void draw(Canvas canvas) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }
        };
        return emptyDrawable;
    }

    public Bitmap getResourceBitmap(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // Decodes the resource for the stored screen dpi instead of the device density.
        options.inTargetDensity = (int) _screenDpi;

        return this.getResourceBitmap(resourceId, options, true);
    }

    /**
     * Returns the cached bitmap while its soft reference still holds a live, unrecycled bitmap;
     * otherwise decodes it, using the options when they are not null.
     */
    public Bitmap getResourceBitmap(int resourceId, BitmapFactory.Options options, boolean cache) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> bitmapReference = _resourceBitmapCache.get(resourceId);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap == null || bitmap.isRecycled()) {
                _resourceBitmapCache.remove(resourceId);
            } else {
                return bitmap;
            }
        }

        if (options == null) {
            bitmap = BitmapFactory.decodeResource(_resources, resourceId);
        } else {
            bitmap = BitmapFactory.decodeResource(_resources, resourceId, options);
        }

        // Scaling by the corrector and caching happen only on this branch, so on a lower-density
        // screen every call decodes again. The false filter flag scales without bilinear
        // filtering.
        if (bitmap != null && !_isTabletWithLowerDensity) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * _corrector), (int) (bitmap.getHeight() * _corrector), false);
            if (bitmap != scaledBitmap) {
                bitmap.recycle();
            }
            bitmap = scaledBitmap;

            if (cache) {
                bitmapReference = new SoftReference<>(bitmap);
                _resourceBitmapCache.put(resourceId, bitmapReference);
            }
        }

        return bitmap;
    }

    /**
     * Returns a mutable bitmap that can be drawn on, with no scaling and no caching.
     */
    public Bitmap getResourceBitmapForMerge(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        return BitmapFactory.decodeResource(_resources, resourceId, options);
    }

    public Drawable getResourceDrawable(int resourceId) {
        Drawable drawable = null;
        if (_isTabletWithLowerDensity) {
            SoftReference<Drawable> drawableReference = _resourceDrawableCache.get(resourceId);
            if (drawableReference != null) {
                drawable = drawableReference.get();
                if (drawable == null) {
                    _resourceDrawableCache.remove(resourceId);
                }
            }
            if (drawable == null) {
                // Sets densityDpi on the Resources display metrics before loading, so that the
                // drawable is resolved for the screen dpi.
                _resources.getDisplayMetrics().densityDpi = (int) this._screenDpi;
                drawable = ResourcesCompat.getDrawable(_resources, resourceId, null);
                drawableReference = new SoftReference<>(drawable);
                _resourceDrawableCache.put(resourceId, drawableReference);
            }
        } else {
            Bitmap bitmap = this.getResourceBitmap(resourceId);
            // decodeResource returns null for resources it cannot decode as a bitmap, such as XML
            // drawables, so those are loaded as ordinary drawables.
            if (bitmap == null) {
                drawable = ResourcesCompat.getDrawable(_resources, resourceId, null);
            } else {
                drawable = new BitmapDrawable(bitmap);
            }
        }

        return drawable;
    }

    public float getScreenDpi() {
        return _screenDpi;
    }

    public void setScreenDpi(float screenDpi) {
        this._screenDpi = screenDpi;
    }

    /**
     * setScreenDpi runs first because the low-density flag below reads _screenDpi.
     */
    public void initialize(float screenDpi, Resources resources, float corrector, int deviceDensity) {
        this.setScreenDpi(screenDpi);

        _resources = resources;
        _corrector = corrector;
        _isTabletWithLowerDensity = (_screenDpi < DisplayMetrics.DENSITY_XHIGH);
        _deviceDensity = deviceDensity;
    }

    public Bitmap loadBitmap(String fileName) {
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * Crops the decoded image to a centred square: a 400x300 image gets xmargin 50 and becomes the
     * 300x300 block that starts at x 50.
     */
    public Bitmap loadThumbnail(byte[] imageData, Integer screenDpi) {
        Bitmap bitmap = createBitmap(imageData, screenDpi);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap thumbnail;
        if (width > height) {
            int xmargin = (width - height) / 2;
            thumbnail = Bitmap.createBitmap(bitmap, xmargin, 0, height, height);
        } else {
            int ymargin = (height - width) / 2;
            thumbnail = Bitmap.createBitmap(bitmap, 0, ymargin, width, width);
        }
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }

    public Bitmap scaleBitmapToCurrentDensity(Bitmap bitmap) {
        if (bitmap != null) {
            int imageDensity = bitmap.getDensity();
            // The ratio is screen dpi over the bitmap's own density: a 100x50 bitmap at density
            // 160 on a 480 dpi screen has ratio 3 and becomes 300x150.
            float proportionRatio = _screenDpi / imageDensity;
            if (proportionRatio != 1) {
                int newImageWidth = (int) (bitmap.getWidth() * proportionRatio);
                int newImageHeight = (int) (bitmap.getHeight() * proportionRatio);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true);
                if (bitmap != scaledBitmap)
                    bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }
}
