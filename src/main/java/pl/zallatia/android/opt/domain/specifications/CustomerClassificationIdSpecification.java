package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Keeps customers of the given classification. A null id matches all customers.
 */
public class CustomerClassificationIdSpecification extends AbstractSpecification<Customer>
{
    private final Integer id;

    public CustomerClassificationIdSpecification(Integer id)
    {
        this.id = id;
    }

    @Override
    public boolean isSatisfiedBy(Customer entity)
    {
        return id == null || entity.getClassificationId() == id;
    }
}
