/*
 * Reads and writes customer data in a demo database that setUp creates and tearDown closes for
 * every test, so changes made by one test never reach another. Lists are read through
 * DemoDatabase.list, with an optional context built by DemoDatabase.context. Single records go
 * through the entity find methods and the customer, bank account, dictionary, VAT group and user
 * pool repositories.
 */
package pl.zallatia.android.wapromobile.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Data.DataTable;
import ZallaTia.Replication.DBExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CountryRegionRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.DictionaryRepositoryFactory;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Customers with their contacts, bank accounts, groups and regions in the demo database.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerRepositoryTest {

    @Before
    public void setUp() throws Exception {
        DemoDatabase.create();
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void customerListShowsDemoCustomers() throws Exception {
        // A null context returns the whole customer list, 12 rows in the demo data.
        DataTable customers = DemoDatabase.list(RepositoryType.CustomerList, null);
        assertEquals(12, customers.getRows().size());
    }

    @Test
    public void contactsOfCustomerStartWithTheDefaultOne() throws Exception {
        // The context names the CustomerContact entity and CustomerId 1, narrowing the list to
        // that customer's 2 contacts, the default one first.
        DataTable contacts = DemoDatabase.list(RepositoryType.CustomerContactList,
                DemoDatabase.context(EntityType.CustomerContact.getValue(), "CustomerId", 1));
        assertEquals(2, contacts.getRows().size());
        assertEquals("Anna Nowak", contacts.getRows().get(0).getValueAsString("Name"));
    }

    @Test
    public void customerOfARouteVisitKeepsItsPhoneNumberWhenTheVisitSavesItsLocation() throws Exception {
        // As the visit card saves a location it got: on the customer the visit loaded.
        Customer customer = RouteDetail.find(1, 1).getCustomer();
        customer.setLatitude(52.5f);
        customer.persist();
        // Waiting on an empty task submitted to the write executor lets a write that persist()
        // queued there finish before the customer is read again.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // A fresh find must still return the demo phone number, so saving the latitude did not
        // clear fields of the customer loaded through the route visit.
        assertEquals("22 555 00 01", Customer.find(1).getPhoneNumber());
    }

    @Test
    public void defaultBankAccountIsAnotherAccountOfTheCustomer() throws Exception {
        CustomerBankAccountRepository repository = new CustomerBankAccountRepository(null);
        // With null as the second argument, account 2 of customer 2 comes back; passing 2 there
        // gives null.
        CustomerBankAccount account = repository.getDefaultBank(2, null);
        assertNotNull(account);
        assertEquals(Integer.valueOf(2), account.getAccountId());
        assertNull(repository.getDefaultBank(2, 2));
    }

    @Test
    public void groupsRegionsAndVatGroupsOfCustomers() throws Exception {
        // Groups are found by their GroupId key, while the region below is found by its Name
        // column and yields region id 7.
        CustomerGroup group = (CustomerGroup) new CustomerGroupRepository(null).find(new EntityIdentity("GroupId", 2));
        assertEquals("Hurtowi", group.getName());
        assertEquals(2, DictionaryRepositoryFactory.getRepository(EntityType.CustomerGroup).getEntityCollection().size());
        CountryRegion region = (CountryRegion) new CountryRegionRepository(null).find(new EntityIdentity("Name", "mazowieckie"));
        assertEquals(Integer.valueOf(7), region.getRegionId());
        DataTable vatGroups = DemoDatabase.list(RepositoryType.DataCustomerCardVatGroup,
                DemoDatabase.context(EntityType.CustomerVatGroup.getValue(), "CustomerId", 4));
        assertEquals("Delikatesy Smak", vatGroups.getRows().get(0).getValueAsString("GroupName"));
        // A lower bound of 8 bank accounts across all customers, read with no context.
        assertTrue(DemoDatabase.list(RepositoryType.CustomerBankAccountList, null).getRows().size() >= 8);
    }

    @Test
    public void vatGroupSavedWithTheCustomerTakesItsIdFromTheUsersPool() throws Exception {
        UserPoolRepository pool = new UserPoolRepository(null);
        // getNextId only reads the pool: if it consumed the id, the save below would take the
        // following one and both assertions would fail; with a pool at 100, the saved group gets
        // 100 and the next read returns 101.
        Integer pooled = pool.getNextId(UserPoolType.CustomerVatGroup);
        CustomerVatGroupRepository repository = new CustomerVatGroupRepository(null);
        repository.saveForCustomer(2, 2);
        assertEquals(pooled, repository.getCustomerVatGroupList(2).get(0).getCustomerGroupAssignmentId());
        assertEquals(Integer.valueOf(pooled + 1), pool.getNextId(UserPoolType.CustomerVatGroup));
    }
}
