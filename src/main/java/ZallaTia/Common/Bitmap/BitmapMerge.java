/*
 * Draws one bitmap over a copy of another at one of five alignments and returns the combined
 * image, leaving both inputs unchanged. merge copies the background as a mutable bitmap, asks
 * getContentBitmapPosition for the top-left point of the foreground, and draws it there on a
 * Canvas. The position helpers do integer arithmetic on the two sizes only, and return a
 * Dimensions whose width and height carry x and y.
 */
package ZallaTia.Common.Bitmap;

import ZallaTia.Common.Dimensions;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapMerge {
    public static Bitmap merge(Bitmap background, Bitmap foreground, Align contentAlign) {
        // getConfig can return null for some bitmaps, so ARGB_8888 serves as the fallback when
        // making the copy.
        Bitmap.Config bgConfig = background.getConfig();
        if (bgConfig == null) {
            bgConfig = Bitmap.Config.ARGB_8888;
        }

        Bitmap newImage = background.copy(bgConfig, true);
        Dimensions contentDimensions = getContentBitmapPosition(background, foreground, contentAlign);
        Canvas canvas = new Canvas(newImage);
        // The width and height of the Dimensions are used as the x and y offsets.
        canvas.drawBitmap(foreground, contentDimensions.getWidth(), contentDimensions.getHeight(), null);
        return newImage;
    }

    private static Dimensions getContentBitmapPosition(Bitmap background, Bitmap foreground, Align contentAlign) {
        Dimensions result = null;

        int backgroundWidth = background.getWidth();
        int backgroundHeight = background.getHeight();

        int foregroundWidth = foreground.getWidth();
        int foregroundHeight = foreground.getHeight();

        switch (contentAlign) {
            case Center:
                result = calculateCenterPosition(backgroundWidth, backgroundHeight, foregroundWidth, foregroundHeight);
                break;
            case BottomRight:
                result = calculateBottomRightPosition(backgroundWidth, backgroundHeight, foregroundWidth, foregroundHeight);
                break;
            case BottomLeft:
                result = calculateBottomLeftPosition(backgroundHeight, foregroundHeight);
                break;
            case TopRight:
                result = calculateTopRightPosition(backgroundWidth, foregroundWidth);
                break;
            case TopLeft:
                result = calculateTopLeftPosition();
                break;
        }

        return result;
    }

    private static Dimensions calculateCenterPosition(int backgroundWidth, int backgroundHeight, int foregroundWidth, int foregroundHeight) {
        // A 200x100 background with a 50x40 foreground gives (75, 30); a foreground larger than
        // the background gives negative offsets, and integer division drops the odd pixel of an
        // uneven difference.
        int x = (backgroundWidth - foregroundWidth) / 2;
        int y = (backgroundHeight - foregroundHeight) / 2;

        return new Dimensions(x, y);
    }

    private static Dimensions calculateTopLeftPosition() {
        return new Dimensions(0, 0);
    }

    private static Dimensions calculateTopRightPosition(int backgroundWidth, int foregroundWidth) {
        return new Dimensions(backgroundWidth - foregroundWidth, 0);
    }

    private static Dimensions calculateBottomLeftPosition(int backgroundHeight, int foregroundHeight) {
        return new Dimensions(0, backgroundHeight - foregroundHeight);
    }

    private static Dimensions calculateBottomRightPosition(int backgroundWidth, int backgroundHeight, int foregroundWidth, int foregroundHeight) {
        // Lines up the right and bottom edges: 200x100 and 50x40 give (150, 60).
        return new Dimensions(backgroundWidth - foregroundWidth, backgroundHeight - foregroundHeight);
    }

    public enum Align {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight,
        Center
    }
}
