/*
 * Customer filter on the city field. Whether the pattern is empty is worked out once in the
 * constructor, so each later match call starts with that flag and reads the city only for a
 * non-empty pattern.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Matches on the customer's city, ignoring case. An empty pattern matches all customers.
 */
public class CustomerCitySpecification extends AbstractSpecification<Customer>
{
    private final String namePattern;
    private final boolean isEmpty;

    public CustomerCitySpecification(String pattern)
    {
        this.namePattern = pattern;
        // Calling isEmpty on the pattern means a null pattern throws NullPointerException here,
        // not at match time.
        this.isEmpty = pattern.isEmpty();
    }

    @Override
    public boolean isSatisfiedBy(Customer entity)
    {
        // The flag is tested first, so an empty pattern passes every customer without reading the
        // city.
        return isEmpty || StringUtils.containsIgnoreCase(entity.getCity(), namePattern);
    }
}
