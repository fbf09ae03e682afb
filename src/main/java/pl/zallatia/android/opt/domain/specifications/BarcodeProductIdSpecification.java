/*
 * Filters barcode records to those whose product id equals the given id exactly.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class BarcodeProductIdSpecification extends AbstractSpecification<Barcode>
{
    private final int productId;

    public BarcodeProductIdSpecification(int productId)
    {
        this.productId = productId;
    }

    @Override
    public boolean isSatisfiedBy(Barcode entity)
    {
        // An exact integer match, so 0 matches only records whose product id is 0.
        return entity.getProductId() == productId;
    }
}
