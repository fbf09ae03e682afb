/*
 * Immutable integer pair, stored as given with no range check, so negative offsets are accepted.
 */
package ZallaTia.Common;

/**
 * Para szerokość/wysokość (albo przesunięcie x/y) w pikselach.
 */
public class Dimensions {
    private final int _width;
    private final int _height;

    public Dimensions(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
}
