/*
 * Builds the header rows of a cash document card through DataSourceProvider for a new KP document
 * and checks the value of its Status row. A current day report is set on the application first.
 * The document is put into an EntityData under the FinancialDocument entity type, and the header
 * repository reads it from there.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.financialDocument;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.DemoDatabase;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/** The header of a cash document's card. */
@RunWith(RobolectricTestRunner.class)
public class FinancialDocumentHeaderListRepositoryTest {

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void newCashReceiptIsNotShownAsConfirmedInKSeF() throws Exception {
        WaproMobileApplication app = DemoDatabase.create();
        // A day report for the logged-in user, dated today with no time part, is set before the
        // document is built.
        app.setCurrentDayReport(new DayReport(1, ApplicationContext.getInstance().getApplicationInfo().getUserId(), SysUtils.getDateWithoutTime(new Date()), 1000, null, false, false));
        // A KP being written has no status yet (it is saved as new): its card shows it unknown.
        FinancialDocumentBL kp = new FinancialDocumentBL(1, DocumentType.Kp, new Date(), null);
        EntityData card = new EntityData();
        // The card maps the FinancialDocument entity to the unsaved KP, which the header
        // repository reads.
        card.addEntityElement(new Entity(EntityType.FinancialDocument.getValue()), kp);
        DataTable header = new DataSourceProvider().getData(new RepositoryIdentity(RepositoryType.DataFinancialDocumentHeader.getValue()), 1, card, null).getData();
        // Header rows are name/value pairs. status stays null if no Status row exists, which fails
        // the assert, and the last matching row wins.
        String status = null;
        for (DataRow row : header.getRows())
            if ("Status".equals(row.getValueAsString("Name")))
                status = row.getValueAsString("Value");
        assertEquals("Nieznany", status);
    }
}
