/*
 * Matches customers whose email address contains the pattern, ignoring case; an empty pattern
 * matches everyone.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class CustomerEmailSpecification extends AbstractSpecification<Customer>
{
    private final String namePattern;
    private final boolean isEmpty;

    public CustomerEmailSpecification(String pattern)
    {
        this.namePattern = pattern;
        // The pattern must be non-null, since isEmpty() is called on it here.
        this.isEmpty = pattern.isEmpty();
    }

    @Override
    public boolean isSatisfiedBy(Customer entity)
    {
        boolean result = false;
        try
        {
            if (isEmpty)
            {
                return true;
            }
            else
            {
                if (StringUtils.containsIgnoreCase(entity.getEmail(), namePattern))
                {
                    result = true;
                }
            }
        }
        catch (Exception ex)
        {
            result = false;
        }
        return result;
    }
}
