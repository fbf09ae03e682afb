/*
 * Filters document details by product availability. A null argument disables the filter; "1" keeps
 * available products, and any other string keeps unavailable ones.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductAvailableSpecification extends AbstractSpecification<DocumentDetailModel>
{
    private final boolean isEmpty;
    private final boolean isAvailable;

    public DocumentDetailModelProductAvailableSpecification(String isAvailable)
    {
        this.isEmpty = isAvailable == null;
        // When isEmpty is true the filter returns before isAvailable is read, so true is only a
        // placeholder.
        this.isAvailable = isEmpty || isAvailable.compareTo("1") == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel entity)
    {
        if (isEmpty)
        {
            return true;
        }
        Product product = entity.getProduct();
        // Services and deposits always pass, whatever availability is requested. The detail's
        // product is read without a null check.
        if (product.isService() || product.isDeposit())
        {
            return true;
        }
        return isAvailable == product.isAvailable();
    }
}
