/*
 * Exercises documents in a demo database that setUp creates and tearDown closes for every test;
 * several tests change dbo_Document, dbo_Bill or the numbering directly. Save tests load an entity
 * with find, change it, call the repository's modify and read the columns back with SQL. Numbering
 * tests call getNumber, commit and rollback in that order.
 */
package pl.zallatia.android.wapromobile.repository;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DataTable;
import ZallaTia.Replication.DBExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Trade, order, warehouse and cash documents, bills and numbering in the demo database.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRepositoryTest {

    @Before
    public void setUp() throws Exception {
        DemoDatabase.create();
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void documentListsShowDemoDocumentsOfEveryKind() throws Exception {
        // The trade list has 5 demo documents and the cash list 2, both read with no context.
        assertEquals(5, DemoDatabase.list(RepositoryType.TradeDocumentList, null).getRows().size());
        DataTable cash = DemoDatabase.list(RepositoryType.FinancialDocumentList, null);
        assertEquals(2, cash.getRows().size());
        // The two cash rows come in no fixed order, so the row whose Type is 21 is picked and must
        // be KP 1/DEMO.
        assertEquals("KP 1/DEMO", cash.getRows().get(cash.getRows().get(0).getValueAsInt("Type") == 21 ? 0 : 1).getValueAsString("Number"));
        // Bills are narrowed by CustomerId 5 under the DocumentList entity type, giving 2 rows.
        DataTable bills = DemoDatabase.list(RepositoryType.BillsList,
                DemoDatabase.context(EntityType.DocumentList.getValue(), "CustomerId", 5));
        assertEquals(2, bills.getRows().size());
    }

    @Test
    public void invoiceCardListsTheLinesOfTheInvoice() throws Exception {
        EntityData context = new EntityData();
        // The context carries document 2's loaded detail entities as an element list under the
        // DocumentDetail entity type.
        context.addEntityElementList(new Entity(EntityType.DocumentDetail.getValue()),
                Document.find(2, DocumentContextType.TradeDocument).getDocumentDetailsEntityList());
        DataTable lines = DemoDatabase.list(RepositoryType.DataDocumentDetailList, context);
        assertEquals(2, lines.getRows().size());
        assertEquals("Czekolada mleczna 100 g", lines.getRows().get(0).getValueAsString("FullName"));
        assertEquals("szt.", lines.getRows().get(0).getValueAsString("UnitName"));
    }

    @Test
    public void savingAFoundInvoiceKeepsItsKsefNumberAndCurrencyPayments() throws Exception {
        // The Ksef columns, currency payments and verification date are set by SQL before the
        // invoice is loaded, so find reads them and modify must write them back unchanged.
        DatabaseQueryHelper.ExecuteUpdate("UPDATE dbo_Document SET KsefId = '5260001246-20250101-0A1B2C3D4E5F-12', "
                + "KsefRequestDate = '2025-01-01 10:00:00.000', CurrencyWorthPayments = 5.0, VerificationDate = '2025-01-02 11:00:00.000' WHERE DocumentId = 3");
        Document invoice = Document.find(3, DocumentContextType.TradeDocument);
        invoice.setRemarks("Po zmianie");
        new DocumentRepository(null).modify(invoice);
        // One concatenated row checks all five columns at once; date() cuts the stored times down
        // to the day.
        assertEquals("Po zmianie|5260001246-20250101-0A1B2C3D4E5F-12|2025-01-01|5.0|2025-01-02", DatabaseQueryHelper.ExecuteScalar(
                "SELECT Remarks || '|' || KsefId || '|' || date(KsefRequestDate) || '|' || CurrencyWorthPayments || '|' || date(VerificationDate) FROM dbo_Document WHERE DocumentId = 3"));
    }

    @Test
    public void savingAForeignCurrencyInvoiceKeepsItsEarlierCurrencyPaymentsOnItsBill() throws Exception {
        // FV 3/DEMO in EUR at 4.00, by transfer, with 20.00 PLN (5.00 EUR) of its 36.24 paid before.
        Screens.execute("UPDATE dbo_Document SET CurrencySymbol = @Symbol, CurrencyConverter = @Rate, CurrencyWorthGross = @Gross, "
                + "WorthPayments = @Paid, CurrencyWorthPayments = @CurrencyPaid WHERE DocumentId = @Id",
                "@Symbol", "EUR", "@Rate", "4.00", "@Gross", "9.06", "@Paid", "20.00", "@CurrencyPaid", "5.00", "@Id", 3);
        // The bill gets the same currency values as the invoice: 9.06 EUR at 4.00 is the 36.24 PLN
        // gross, and 20.00 PLN paid at 4.00 is the 5.00 EUR kept in CurrencyWorthPayments.
        Screens.execute("UPDATE dbo_Bill SET CurrencySymbol = @Symbol, CurrencyConverter = @Rate, CurrencyWorthGross = @Gross, "
                + "WorthPayments = @Paid, CurrencyWorthPayments = @CurrencyPaid WHERE BillId = @Id",
                "@Symbol", "EUR", "@Rate", "4.00", "@Gross", "9.06", "@Paid", "20.00", "@CurrencyPaid", "5.00", "@Id", 3);
        // Changed and saved as a document saves its invoice: the bill is brought up to date, the
        // invoice stored, and the bill written on the write thread.
        DocumentTradeBL invoice = (DocumentTradeBL) Document.find(3, DocumentContextType.TradeDocument);
        invoice.setRemarks("Po zmianie");
        invoice.rozrachunkiUpdate();
        new DocumentRepository(null).modify(invoice);
        // Without this wait, the bill written on the write executor could still be queued when the
        // check below reads it.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // 5.0 shows the earlier currency payment was kept through rozrachunkiUpdate and modify.
        assertEquals(5.0, ((Number) Screens.execute("select CurrencyWorthPayments from dbo_Bill where BillId = @Id", "@Id", 3)).doubleValue(), 0.001);
    }

    @Test
    public void savingAFoundBillKeepsItsCurrencyColumns() throws Exception {
        Screens.execute("UPDATE dbo_Bill SET CurrencySymbol = @Symbol, CurrencyConverter = @Rate, CurrencyWorthGross = @Gross, "
                + "CurrencyWorthPayments = @CurrencyPaid WHERE BillId = @Id", "@Symbol", "EUR", "@Rate", "4.00", "@Gross", "9.06", "@CurrencyPaid", "5.00", "@Id", 3);
        Bill bill = Bill.find(3, DocumentContextType.NoContext);
        // Only the number changes, so any change to the currency columns after modify would come
        // from the save itself.
        bill.setNumber("FV 3/DEMO/K");
        new BillRepository(null).modify(bill);
        assertEquals("FV 3/DEMO/K|EUR|4.0|9.06|5.0", DatabaseQueryHelper.ExecuteScalar(
                "SELECT Number || '|' || CurrencySymbol || '|' || CurrencyConverter || '|' || CurrencyWorthGross || '|' || CurrencyWorthPayments FROM dbo_Bill WHERE BillId = 3"));
    }

    @Test
    public void taxSummaryAndCashDocumentOfAnInvoice() throws Exception {
        DocumentTax tax = DocumentTax.find(1);
        assertEquals("23", tax.getTaxCode());
        // Document 1 has cash document 1; document 2 has none, which comes back as 0.
        assertEquals(1, new FinancialDocDetailRepository(null).getFinancialDocumentId(1));
        assertEquals(0, new FinancialDocDetailRepository(null).getFinancialDocumentId(2));
    }

    @Test
    public void newInvoiceGetsTheFirstNumberOfItsNumeration() throws Exception {
        Date today = new Date();
        String number = new DocNumerationRepository(null).getNumber(null, DocumentCategory.TradeDocument, 1, 1, today, null, null).getNumber();
        // The expected number is FV 1/ followed by the four-digit year of today, so the test holds
        // in any year.
        assertEquals("FV 1/" + new SimpleDateFormat("yyyy").format(today), number);
    }

    @Test
    public void withdrawnRemGivesItsNumberBack() throws Exception {
        // The rep's working day is open, as the numbering of a MobileTrader reads its date.
        ((WaproMobileApplication) RuntimeEnvironment.getApplication()).setCurrentDayReport(new DayReport(1,
                ApplicationContext.getInstance().getApplicationInfo().getUserId(), SysUtils.getDateWithoutTime(new Date()), 1000, null, false, false));
        DocNumerationRepository numeration = new DocNumerationRepository(null);
        Date today = new Date();
        int rem = DocumentType.REM.getValue();
        // A REM saved with the last number of warehouse 1, then withdrawn: the next REM takes that number again.
        DocumentNumber issued = numeration.getNumber(null, DocumentCategory.WarehouseDocument, rem, 1, today, null, null);
        // commit records the issued next number as used by a REM of warehouse 1 on today's date.
        numeration.commit(DocumentType.REM, rem, 1, today, issued.getNextNumber());
        // rollback, with that same number as both arguments, hands it back, so a REM issued as
        // number n leaves the next getNumber at n again instead of n+1.
        numeration.rollback(rem, 1, today, issued.getNextNumber(), issued.getNextNumber());
        assertEquals(issued.getNumber(), numeration.getNumber(null, DocumentCategory.WarehouseDocument, rem, 1, today, null, null).getNumber());
    }
}
