package ZallaTia.Common;

import java.text.FieldPosition;

/**
 * Odległość geograficzna podana w kilometrach, wyświetlana jak w DistanceFormatter.
 */
public class GeoDistanceFormatter extends DistanceFormatter {

    @Override
    public StringBuffer format(double kilometers, StringBuffer toAppendTo, FieldPosition pos) {
        return super.format(kilometers * 1000, toAppendTo, pos);
    }
}
