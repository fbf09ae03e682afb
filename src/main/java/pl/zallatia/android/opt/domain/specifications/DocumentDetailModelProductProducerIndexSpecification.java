/*
 * Filters document details by a case-insensitive substring of the product's producer index; an
 * empty pattern matches everything.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductProducerIndexSpecification extends AbstractSpecification<DocumentDetailModel>
{
    private final String namePattern;
    private final boolean isEmpty;

    public DocumentDetailModelProductProducerIndexSpecification(String pattern)
    {
        this.namePattern = pattern;
        // The pattern must be non-null, since isEmpty() is called on it here.
        this.isEmpty = pattern.isEmpty();
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel entity)
    {
        if (isEmpty)
        {
            return true;
        }
        else
        {
            // The detail's product is read without a null check.
            return StringUtils.containsIgnoreCase(entity.getProduct().getProducerIndex(), namePattern);
        }
    }
}
