/*
 * Converts lengths between dp and pixels with one shared density and resolves pixel or percent
 * sizes against a parent. A single instance is created lazily through getInstance, and initialize
 * must set the density first: until then it is 0, so the int scalePixelLength turns every
 * non-negative length into 0. Negative values, such as the WRAP_CONTENT and MATCH_PARENT
 * constants, pass through the scaling methods unchanged.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Dimensions;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;

import android.view.View;
import android.view.ViewGroup;

public class DisplayMeasure {
    private static volatile DisplayMeasure _instance = null;
    private float _density = 0;

    private int _titleHeight = 60;

    private int _fakeToolbarHeight = 56;

    public static DisplayMeasure getInstance()
    {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (_instance == null)
        {
            synchronized (DisplayMeasure.class)
            {
                if (_instance == null) {
                    _instance = new DisplayMeasure();
                }
            }
        }
        return _instance;
    }

    private DisplayMeasure()
    {
    }

    //
    // Return scaled dimensions computed against the parent's size
    //
    public Dimensions calculateDimensions(View view, Unit minimumWidth, Unit maximumWidth, Unit minimumHeight, Unit maximumHeight)
    {
        // A missing parent or one not yet laid out gives 0, so the screen size stands in for it.
        View master = (View)view.getParent();
        int parentWidth = 0;
        int parentHeight = 0;
        if (master != null) {
            parentWidth = master.getWidth();
            parentHeight = master.getHeight();
        }

        if (parentWidth == 0) {
            parentWidth = view.getResources().getDisplayMetrics().widthPixels;
        }

        if (parentHeight == 0) {
            parentHeight = view.getResources().getDisplayMetrics().heightPixels;
        }

        // The minimum sets the size, and the maximum replaces it when larger or when the size is
        // still negative. E.g. a 400 px parent with minimum 50% and maximum 60% gives 200, then
        // 240, which density 2 scales to 480; with neither, WRAP_CONTENT passes through.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (minimumWidth != null) {
            width = calculateLength(minimumWidth, parentWidth);
        }
        if (maximumWidth != null) {
            int tempWidth = calculateLength(maximumWidth, parentWidth);
            if (tempWidth > width || width < 0)
                width = tempWidth;
        }

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (minimumHeight != null) {
            height = calculateLength(minimumHeight, parentHeight);
        }
        if (maximumHeight != null) {
            int tempHeight = calculateLength(maximumHeight, parentHeight);
            if (tempHeight > height || height < 0)
                height = tempHeight;
        }

        return new Dimensions(scalePixelLength(width), scalePixelLength(height));
    }

    public int calculateLength(Unit length, int defaultLength)
    {
        if (length != null) {
            // Pixel lengths come back raw; percent lengths need a positive reference, and any
            // other unit or a null length gives 0.
            switch(length.getUnitType())
            {
                case Pixel:
                    return length.getLength();
                case Percent:
                    if (defaultLength > 0)
                    {
                        return calculatePercentLength(length.getLength(), defaultLength);
                    }
                    return 0;
                default:
                    break;
            }
        }
        return 0;
    }

    public int calculatePercentLength(int r, int max)
    {
        // The result is truncated, e.g. 33% of 50 gives 16.
        return (int) ((double) r / 100 * max);
    }

    public int getTitleHeight() {
        // Half the stored height is scaled, so the default 60 gives 30, or 60 px at density 2.
        return scalePixelLength(_titleHeight / 2);
    }

    public int getToolbarHeight() {
        return scalePixelLength(_fakeToolbarHeight);
    }

    public void initialize(float density)
    {
        _density = density;
    }

    public int scaleDipLength(int length)
    {
        // Negative values such as MATCH_PARENT pass through unchanged. Otherwise the result is
        // rounded to the nearest dp, so 100 px at density 2 gives 50.
        if (length >= 0)
        {
            length = (int) (length / _density + 0.5f);
        }
        return length;
    }
    public float scaleDipLength(float length)
    {
        if (length >= 0)
        {
            length /= _density;
        }
        return length;
    }
    public OffsetValue scalePixelOffset(OffsetValue offset)
    {
        OffsetValue adjusted = null;
        if (offset != null)
            adjusted = new OffsetValue(scalePixelLength(offset.getLeft()),
                    scalePixelLength(offset.getTop()), scalePixelLength(offset.getRight()), scalePixelLength(offset.getBottom()));
        return adjusted;
    }
    public float scaleDbFontSize(float fontSize)
    {
        // A fixed factor of 1.5, independent of the density.
        fontSize *= 1.5;
        return fontSize;
    }
    public float scaleFontSize(float fontSize)
    {
        // The 0.5 is added without truncating, so the float keeps the rounding offset; the float
        // scalePixelLength does the same.
        fontSize *= _density;
        fontSize += 0.5f;
        return fontSize;
    }

    public float scalePixelLength(float length)
    {
        if (length >= 0) {
            length *= _density;
            length += 0.5f;
        }
        return length;
    }
    public int scalePixelLength(int length)
    {
        if (length >= 0)
        {
            // Rounds to the nearest pixel, e.g. 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
            length = (int) (length * _density + 0.5f);
        }
        return length;
    }

    public void setTitleHeight(int height) {
        this._titleHeight = height;
    }
}
