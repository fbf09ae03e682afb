/*
 * Immutable layout length measured in pixels or as a percentage of the parent's length. The
 * one-argument constructor means pixels, so new Unit(50) is 50 px.
 */
package ZallaTia.Common.Layout;

/**
 * Długość w układzie: w pikselach albo w procentach długości rodzica.
 */
public class Unit {
    public enum UnitType {
        Pixel,
        Percent
    }

    private final int _length;
    private final UnitType _unitType;

    public Unit(int length) {
        this(length, UnitType.Pixel);
    }

    public Unit(int length, UnitType unitType) {
        _length = length;
        _unitType = unitType;
    }

    public int getLength() {
        return _length;
    }

    public UnitType getUnitType() {
        return _unitType;
    }
}
