/*
 * Matches products whose full name contains the pattern, ignoring case; an empty pattern matches
 * every product.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductNameSpecification extends AbstractSpecification<Product>
{
    private final String namePattern;
    private final boolean isEmpty;

    public ProductNameSpecification(String pattern)
    {
        this.namePattern = pattern;
        // The pattern must be non-null, since length() is called on it here.
        this.isEmpty = pattern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(Product entity)
    {
        if (isEmpty)
        {
            return true;
        }
        else
        {
            return StringUtils.containsIgnoreCase(entity.getFullName(), namePattern);
        }
    }
}
