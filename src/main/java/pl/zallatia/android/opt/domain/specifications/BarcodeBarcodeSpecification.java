/*
 * Filters barcode records by a case-insensitive substring of the barcode text; an empty pattern
 * matches every record.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class BarcodeBarcodeSpecification extends AbstractSpecification<Barcode>
{
    private final String namePattern;
    private final boolean isEmpty;

    public BarcodeBarcodeSpecification(String pattern)
    {
        this.namePattern = pattern;
        // The pattern must be non-null, since length() is called on it here.
        this.isEmpty = pattern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(Barcode entity)
    {
        if (isEmpty)
        {
            return true;
        }
        else
        {
            return StringUtils.containsIgnoreCase(entity.getBarcode(), namePattern);
        }
    }
}
