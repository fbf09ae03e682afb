/*
 * Builds the demo database, puts document 1 into an EntityData under the Document entity as the
 * card does, and asks DataSourceProvider for the document header rows. It then checks that the
 * "Osoba kontaktowa" row carries an empty string as its value. The database is closed after each
 * test.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/** Contacts looked up by id, as the document card's header asks for the document's contact. */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactTest {

    @After
    public void tearDown() throws Exception {
        // Closes the demo database the test created, so the next test starts from its own create
        // call.
        DemoDatabase.close();
    }

    @Test
    public void invoiceWithoutAContactShowsAnEmptyContactOnItsCard() throws Exception {
        DemoDatabase.create();
        // FV 1/DEMO has no contact person: the card's header has the row, empty.
        EntityData card = new EntityData();
        card.addEntityElement(new Entity(EntityType.Document.getValue()), Document.find(1, DocumentContextType.TradeDocument));
        DataTable header = new DataSourceProvider().getData(new RepositoryIdentity(RepositoryType.DataDocumentHeader.getValue()), 1, card, null).getData();
        // It starts as null, so a header with no contact row fails the comparison with the empty
        // string instead of passing.
        String contact = null;
        // If several rows share the name, the last one wins.
        for (DataRow row : header.getRows())
            if ("Osoba kontaktowa".equals(row.getValueAsString("Name")))
                contact = row.getValueAsString("Value");
        assertEquals("", contact);
    }
}
