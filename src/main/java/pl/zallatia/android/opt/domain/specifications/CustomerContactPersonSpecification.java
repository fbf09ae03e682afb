/*
 * Matches customers whose contact persons' names contain the pattern, ignoring case. Contacts come
 * from a map keyed by customer id, supplied by the caller; an empty pattern matches every
 * customer.
 */
package pl.zallatia.android.opt.domain.specifications;

import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;

public class CustomerContactPersonSpecification extends AbstractSpecification<Customer>
{

    private final String namePattern;
    private final boolean isEmpty;
    private final Map<Integer, List<CustomerContact>> contactsMap;

    public CustomerContactPersonSpecification(String pattern, Map<Integer, List<CustomerContact>> contactsMap)
    {
        this.namePattern = pattern;
        // The pattern must be non-null, since length() is called on it here.
        this.isEmpty = pattern.length() == 0;
        this.contactsMap = contactsMap;
    }

    @Override
    public boolean isSatisfiedBy(Customer entity)
    {
        boolean satisfy = false;
        if (isEmpty)
        {
            satisfy = true;
        }
        else
        {
            // A customer with no entry in the map never matches a non-empty pattern.
            List<CustomerContact> contacts = contactsMap.get(entity.getCustomerId());
            if (contacts != null)
            {
                for (CustomerContact contact : contacts)
                {
                    // A contact matches on its first name, its last name, or the two joined by a
                    // space and trimmed, with a null part treated as empty. With first name X and
                    // last name Y, the pattern "X Y" matches only through the joined form. The
                    // first matching contact ends the loop.
                    if (StringUtils.containsIgnoreCase(contact.getFirstName(), namePattern) || StringUtils.containsIgnoreCase(contact.getLastName(), namePattern)
                            || StringUtils.containsIgnoreCase((((contact.getFirstName() != null) ? contact.getFirstName() : "") + " "
                                    + ((contact.getLastName() != null) ? contact.getLastName() : "")).trim(), namePattern))
                    {
                        satisfy = true;
                        break;
                    }
                }
            }
        }

        return satisfy;
    }
}
