/*
 * Immutable set of four pixel offsets for margins and padding. The constructor takes them in left,
 * top, right, bottom order, and they are only read after that.
 */
package ZallaTia.Common.Layout;

/**
 * Odstępy z czterech stron (margines, wcięcie) w pikselach.
 */
public class OffsetValue {
    private final int _left;
    private final int _top;
    private final int _right;
    private final int _bottom;

    public OffsetValue(int left, int top, int right, int bottom) {
        _left = left;
        _top = top;
        _right = right;
        _bottom = bottom;
    }

    public int getLeft() {
        return _left;
    }

    public int getTop() {
        return _top;
    }

    public int getRight() {
        return _right;
    }

    public int getBottom() {
        return _bottom;
    }
}
