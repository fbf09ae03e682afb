/*
 * Filters document details by a case-insensitive substring of the product's location tree path; an
 * empty pattern matches everything.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductDynamicLocationSpecification extends AbstractSpecification<DocumentDetailModel>
{
    private final String namePattern;
    private final boolean isEmpty;

    public DocumentDetailModelProductDynamicLocationSpecification(String pattern)
    {
        this.namePattern = pattern;
        this.isEmpty = pattern.length() == 0;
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
            return StringUtils.containsIgnoreCase(entity.getProduct().getLocationTreePath(), namePattern);
        }
    }
}
