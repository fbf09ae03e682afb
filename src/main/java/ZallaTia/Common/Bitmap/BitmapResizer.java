/*
 * Loads an image file, or takes a bitmap, and shrinks it so its longer side is at most
 * maxDimension while keeping the aspect ratio; images that already fit are not enlarged. For a
 * file, it first reads only the image bounds. It then decodes with a power-of-two inSampleSize, so
 * the full-size pixels are never held in memory, and finishes with an exact scale. When the size
 * is unknown or no shrinking is needed, the file is decoded at full size.
 */
package ZallaTia.Common.Bitmap;

import ZallaTia.Common.Logger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapResizer {

    public static Bitmap resize(String fileName, int maxDimension) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; when
        // decoding fails they are -1, so the size check below fails and the full decode runs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        return resize(fileName, options.outWidth, options.outHeight, maxDimension);
    }

    private static Bitmap resize(String fileName, int originWidth, int originHeight, int maxDimension) {

        Logger.logMessage(Logger.LogType.Debug, String.format("Dostępny rozmiar pamięci: %d kb", Runtime.getRuntime().freeMemory() / 1024));
        // The size estimate assumes 3 bytes per pixel and is only logged.
        Logger.logMessage(Logger.LogType.Debug, String.format("Rozmiar obrazka w postaci bitmapy: %d kb", (originWidth * originHeight * 3) / 1024));
        
        Bitmap resizedBitmap = null;

        float maxPrevious = Math.max(originWidth, originHeight);
        if (maxPrevious > 0) {
            float ratio = maxDimension / maxPrevious;
            if (ratio < 1) {
                int newWidth = Math.round(originWidth * ratio);
                int newHeight = Math.round(originHeight * ratio);

                int requestWidth = newWidth;
                int requestHeight = newHeight;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                if (ratio < 1) /* down sizing */ {
                    // The sample size is the power of two nearest, on a log scale, to 1/ratio: a
                    // 4000x3000 file with maxDimension 1000 has ratio 0.25, log(0.25)/log(0.5) =
                    // 2, so the file is decoded at a quarter size, about 1000x750, and then scaled
                    // to exactly 1000x750.
                    double factor = Math.pow(2, Math.round(Math.log(ratio) / Math.log(0.5)));
                    options.inSampleSize = (int) factor;
                    requestWidth = newWidth / (int) factor;
                    requestHeight = newHeight / (int) factor;
                }

                Logger.logMessage(Logger.LogType.Debug, String.format("Rozmiar obrazka do przeskalowania w postaci bitmapy: %d kb", (requestWidth * requestHeight * 3) / 1024));
                Bitmap scaledSource = BitmapFactory.decodeFile(fileName, options);
                resizedBitmap = Bitmap.createScaledBitmap(scaledSource, newWidth, newHeight, true);
                if (scaledSource != resizedBitmap) {
                    scaledSource.recycle();
                }
            }
        }

        // Reached when the size is unknown or the image already fits.
        if (resizedBitmap == null) {
            resizedBitmap = BitmapFactory.decodeFile(fileName);
        }

        return resizedBitmap;
    }

    /**
     * Returns the same bitmap when it already fits; when it is shrunk, the original is not
     * recycled and stays with the caller.
     */
    public static Bitmap resize(Bitmap originBitmap, int maxDimension) {

        Bitmap result = null;

        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();
        float maxPrevious = Math.max(originWidth, originHeight);
        float ratio = maxDimension / maxPrevious;
        if (ratio < 1) {
            int newWidth = Math.round(originWidth * ratio);
            int newHeight = Math.round(originHeight * ratio);
            result = Bitmap.createScaledBitmap(originBitmap, newWidth, newHeight, true);
        } else {
            result = originBitmap;
        }

        return result;
    }
}
