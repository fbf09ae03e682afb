/*
 * Filters barcode records to those whose unit id equals the given id exactly.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class BarcodeUnitIdSpecification extends AbstractSpecification<Barcode>
{
    private final int unitId;

    public BarcodeUnitIdSpecification(int unitId)
    {
        this.unitId = unitId;
    }

    @Override
    public boolean isSatisfiedBy(Barcode entity)
    {
        // An exact integer match, with no wildcard or empty case.
        return entity.getUnitId() == unitId;
    }
}
