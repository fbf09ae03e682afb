package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Type 1 keeps recipients and 2 keeps suppliers; another type matches no customer. A null id matches all customers.
 */
public class CustomerTypeIdSpecification extends AbstractSpecification<Customer>
{
    private final Integer id;

    public CustomerTypeIdSpecification(Integer id)
    {
        this.id = id;
    }

    @Override
    public boolean isSatisfiedBy(Customer entity)
    {
        return id == null || (id == 1 && entity.isRecipient()) || (id == 2 && entity.isSupplier());
    }
}
