/*
 * Tests the customer search and filter specifications on three customers built by a helper. Quick
 * search joins one specification per field with or. Filters are built with
 * BoolOperations.addSpecification, starting from null, using OR between city values and AND or NOT
 * between filters. filter returns the ids of the customers that satisfy a specification, in list
 * order.
 */
package pl.zallatia.android.opt.domain.specifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.specification.Specification;

/**
 * The customer list's search and filters, combined the way CustomerListActivity combines them.
 */
public class CustomerSpecificationTest {

    private static Customer customer(int id, String name, String city, String nip, String email, boolean recipient, boolean supplier) {
        // The system id is the id as text, and every customer gets the same phone and street, so
        // searching those fields cannot tell the customers apart.
        Customer c = Customer.Build(id, name, null, 0, name + " Sp. z o.o.", nip, null, null, 1, city, "Długa 1", String.valueOf(id),
                "PL", null, 0, 0, null, null, null, null, "600100200", email);
        c.setRecipient(recipient);
        c.setSupplier(supplier);
        return c;
    }

    private final List<Customer> customers = Arrays.asList(
            customer(1, "Kowalski", "Kraków", "676-00-12-345", "biuro@kowalski.pl", true, false),
            customer(2, "Nowak", "Gdańsk", "5250001009", "nowak@example.pl", false, true),
            customer(3, "Zieliński", "Kraków", "111-22-33-444", "kontakt@zielinski.pl", true, true));

    private List<Integer> filter(Specification<Customer> spec) {
        List<Integer> ids = new ArrayList<>();
        for (Customer c : customers)
            if (spec.isSatisfiedBy(c))
                ids.add(c.getCustomerId());
        return ids;
    }

    @Test
    public void quickSearchMatchesAnyFieldIgnoringCase() {
        // Upper case "NOWAK@" still matches only customer 2's e-mail, which shows that case is
        // ignored.
        String text = "NOWAK@";
        Specification<Customer> spec = new CustomerNameSpecification(text)
                .or(new CustomerSystemIdSpecification(text))
                .or(new CustomerCitySpecification(text))
                .or(new CustomerAddressSpecification(text))
                .or(new CustomerNIPSpecification(text))
                .or(new CustomerPESELSpecification(text))
                .or(new CustomerDistinguishFeatureSpecification(text))
                .or(new CustomerPhoneSpecification(text))
                .or(new CustomerEmailSpecification(text));
        assertEquals(Arrays.asList(2), filter(spec));
        // An empty search text matches every customer.
        assertEquals(Arrays.asList(1, 2, 3), filter(new CustomerNameSpecification("")));
    }

    @Test
    public void nipMatchesWithoutDashes() {
        // "6760012" matches customer 1, whose NIP is 6760012345 once the dashes are removed.
        assertEquals(Arrays.asList(1), filter(new CustomerNIPSpecification("6760012")));
        // A search text that contains a dash does not match customer 2's plain-digit NIP.
        assertTrue(new CustomerNIPSpecification("525-000").isSatisfiedBy(customers.get(1)) == false);
    }

    @Test
    public void filtersAreAndedAndCityValuesOred() {
        Specification<Customer> cities = null;
        for (String city : Arrays.asList("Gdańsk", "Kraków"))
            cities = BoolOperations.addSpecification(cities, new CustomerCitySpecification(city), BoolOperations.BoolOperation.OR);
        // Adding to null with AND yields the city specification unchanged.
        Specification<Customer> spec = BoolOperations.addSpecification(null, cities, BoolOperations.BoolOperation.AND);
        spec = BoolOperations.addSpecification(spec, new CustomerTypeIdSpecification(2), BoolOperations.BoolOperation.AND);
        // Type 2 keeps customers 2 and 3, the two that have supplier set.
        assertEquals(Arrays.asList(2, 3), filter(spec));

        // NOT removes customers whose name matches "nowak" regardless of case, which leaves only
        // customer 3.
        spec = BoolOperations.addSpecification(spec, new CustomerNameSpecification("nowak"), BoolOperations.BoolOperation.NOT);
        assertEquals(Arrays.asList(3), filter(spec));
        // Customer 3, which is both recipient and supplier, does not satisfy type 3.
        assertFalse(new CustomerTypeIdSpecification(3).isSatisfiedBy(customers.get(2)));
    }
}
