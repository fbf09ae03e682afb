/*
 * Tests the document wizard end to end, and holds the helpers the other document tests in this
 * package call. signIn creates the demo database and sets a current day report. newDocument places
 * the document type, its name and an optional customer in the application's container data, then
 * builds DocumentEditActivity from the DocumentEdit intent. Tests press buttons with next, tap and
 * key. Activities the app starts are only recorded by the shadows, so tests build them from the
 * recorded intents and hand their answers back with receiveResult. texts, all and button walk the
 * view tree depth-first. rows and listField reach BaseListActivity's private list by reflection.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.Screens.find;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.lang.reflect.Field;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import ZallaTia.Controls.Wizard.ErrorListPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Wizard.Wizard;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.R;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Replication.DBExecutor;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import java.nio.charset.Charset;
import org.robolectric.shadows.ShadowToast;
import pl.zallatia.android.wapromobile.activity.payment.PaymentEditActivity;
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import printers.PosnetPrinterStandIn;

/** The document wizard, opened with the data the lists' "new document" hands it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditActivityTest {

    /**
     * Waits for queued database writes before closing the demo database, so none is left for a
     * closed database.
     */
    @After
    public void tearDown() throws Exception {
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    /**
     * Tests call this first. The app it returns is marked initialized, and its current day report
     * belongs to the signed-in user with today's date without time.
     */
    static WaproMobileApplication signIn() throws Exception {
        WaproMobileApplication app = pl.zallatia.android.wapromobile.repository.DemoDatabase.create();
        app.setInitialized(true);
        // The rep's working day, opened on the dashboard's day report tile.
        app.setCurrentDayReport(new DayReport(1, ApplicationContext.getInstance().getApplicationInfo().getUserId(), SysUtils.getDateWithoutTime(new Date()), 1000, null, false, false));
        // newDocument and getIntent are used with this same app.
        return app;
    }

    /**
     * DocumentCreate holds a two-item array: the type's number as text, then the document name. A
     * null customerId leaves the customer unchosen, so the wizard opens on its customer field.
     */
    static DocumentEditActivity newDocument(WaproMobileApplication app, DocumentType type, String name, Integer customerId) throws Exception {
        EntityData data = new EntityData();
        data.setValue(new Entity(EntityType.DocumentCreate.getValue()), "DocumentCreate", new String[]{Integer.toString(type.getValue()), name});
        data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", customerId);
        app.addContainerData(WindowType.DocumentEdit.getValue(), data);
        // setup runs the activity's creation, and settle then lets step 0 finish loading.
        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, app.getIntent(WindowType.DocumentEdit, false)).setup().get();
        Screens.settle();
        return edit;
    }

    @Test
    public void newOrderWithTwoPositionsIsSavedAndNumbered() throws Exception {
        WaproMobileApplication app = signIn();
        DocumentEditActivity edit = newDocument(app, DocumentType.ZamowienieOdb, WaproDictionary.DocTypeZamOdb, null);
        View root = edit.getWindow().getDecorView();
        Wizard wizard = find(root, Wizard.class);

        // Customer: the field opens the customer list to choose from; the rep picks customer 1.
        all(root, ComboBox.class).get(0).performClick();
        // The first combo starts the customer list activity. Its recorded intent is answered with
        // RESULT_OK and CustomerId 1, as the list would answer.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("CustomerId", 1));
        // Combos are found by index, so this relies on the second ComboBox of step 0 being the one
        // to fill.
        all(root, ComboBox.class).get(1).setSelectedValue(1);
        next(root, "Dalej");
        // Index 1 is the positions step, reached only when step 0 validated.
        assertEquals(1, wizard.getCurrentStepIndex());

        // Positions: tap a product, type its quantity on the keypad.
        ListView products = find(root, DocumentDetailListComponent.class).getListView();
        // Rows are found by product name, because the list sorts again after each key.
        tap(products, row(products, "Baton orzechowy"));
        key(root, "2");
        tap(products, row(products, "Cola 0,5 l"));
        key(root, "3");
        // The first position's card (its row button): its quantity is changed there to 4.
        products.getChildAt(row(products, "Baton orzechowy") - products.getFirstVisiblePosition()).findViewById(R.id.imageViewActionButton).performClick();
        ShadowActivity.IntentForResult detailCard = shadowOf(edit).getNextStartedActivityForResult();
        DocumentDetailEditActivity detail = Robolectric.buildActivity(DocumentDetailEditActivity.class, detailCard.intent).setup().get();
        // Relies on the quantity being the first NumericTextBox in tree order on the card.
        all(detail.getWindow().getDecorView(), NumericTextBox.class).get(0).setText("4");
        next(detail.getWindow().getDecorView(), "Zapisz");
        // Passes the card's answer back to the wizard so the position takes the new quantity.
        shadowOf(edit).receiveResult(detailCard.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Screens.settle();
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();

        // Header: the number the numbering gives, the ordering person; then the summary and save.
        assertEquals(2, wizard.getCurrentStepIndex());
        // The numbering gives "ZO 1/" followed by the current year to the first order of the year.
        String number = "ZO 1/" + Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(texts(find(root, Wizard.class)), texts(find(root, Wizard.class)).startsWith("Numer | " + number + " |"));
        // The third combo in tree order is the ordering person, given value 1.
        all(root, ComboBox.class).get(2).setSelectedValue(1);
        next(root, "Zapisz");
        ShadowActivity.IntentForResult summary = shadowOf(edit).getNextStartedActivityForResult();
        DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
        Screens.settle();
        // 4 x 2.35 + 3 x 3.14 net (the customer's 2% discount off the list prices), gross likewise.
        String shown = texts(card.getWindow().getDecorView());
        // Net is 9.40 + 9.42 = 18.82.
        assertTrue(shown, shown.contains("Wartość netto | 18,82 | Wartość brutto | 21,74"));
        assertTrue(shown, shown.contains("Numer dokumentu | " + number + " | Kontrahent | Sklep Spożywczy \"Pod Lipą\""));
        next(card.getWindow().getDecorView(), "Zapisz");
        shadowOf(edit).receiveResult(summary.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Screens.settle();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // The wizard finishes only after receiving the card's answer and saving.
        assertTrue(edit.isFinishing());

        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        Screens.settle();
        // Row 0 of the reopened order list is taken as the new order.
        DataRow saved = rows(list).get(0);
        assertEquals(number, saved.getValueAsString("Number"));
        // Stored worths are text with a dot decimal.
        assertEquals("18.82", saved.getValueAsString("WorthNet"));
        assertEquals("21.74", saved.getValueAsString("WorthGross"));
    }

    /**
     * With no customer, "Dalej" must not leave step 0; the error list gives each error as "label |
     * message".
     */
    @Test
    public void orderWithoutCustomerIsRefused() throws Exception {
        WaproMobileApplication app = signIn();
        DocumentEditActivity edit = newDocument(app, DocumentType.ZamowienieOdb, WaproDictionary.DocTypeZamOdb, null);
        View root = edit.getWindow().getDecorView();

        next(root, "Dalej");

        assertEquals(0, find(root, Wizard.class).getCurrentStepIndex());
        assertTrue(errors(root).toString(), errors(root).contains("Kontrahent | Pole „Kontrahent” jest wymagane."));
    }

    /**
     * Quantity 0 on the only tapped position leaves no valid position. The wizard stays on step 1
     * and shows a warning dialog.
     */
    @Test
    public void invoiceWithAZeroQuantityIsRefused() throws Exception {
        WaproMobileApplication app = signIn();
        DocumentEditActivity edit = newDocument(app, DocumentType.Faktura, WaproDictionary.DocTypeFaktura, 1);
        View root = edit.getWindow().getDecorView();
        Wizard wizard = find(root, Wizard.class);
        next(root, "Dalej");
        ListView products = find(root, DocumentDetailListComponent.class).getListView();
        tap(products, 0);
        key(root, "0");
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        assertEquals(1, wizard.getCurrentStepIndex());
        assertEquals("Ostrzeżenie | Wybierz pozycję. | Zamknij", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void demoRefusesTheHundredAndFirstDocument() throws Exception {
        WaproMobileApplication app = signIn();
        // The demo database filled up to its 100 documents.
        IDbConnector connector = DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        // Starting from the current count n, the loop inserts 100 − n rows with ids 5000 + n to
        // 5099 and distinct "ZO <id>/LIMIT" numbers. If n is already 100 or more, nothing is
        // inserted.
        for (int id = new DocumentRepository(null).countDocuments(); id < 100; id++) {
            DbExecuteSingleQuery insert = new DbExecuteSingleQuery();
            insert.setQueryTemplate("INSERT INTO dbo_Document (DocumentId, Type, Status, Number) VALUES (@Id, @Type, 0, @Number)");
            List<DbParameter> values = new ArrayList<>();
            values.add(new DbParameterSingleValue("@Id", DbType.Integer, 5000 + id));
            values.add(new DbParameterSingleValue("@Type", DbType.Integer, DocumentType.ZamowienieOdb.getValue()));
            values.add(new DbParameterSingleValue("@Number", DbType.Text, "ZO " + id + "/LIMIT"));
            insert.setParameterList(values);
            // Each insert goes straight through the database connector.
            connector.executeNonQuery(insert);
        }
        // The wizard is then driven normally: customer 1, second combo set, one position of
        // quantity 1, header, then save.
        DocumentEditActivity edit = newDocument(app, DocumentType.ZamowienieOdb, WaproDictionary.DocTypeZamOdb, 1);
        View root = edit.getWindow().getDecorView();
        all(root, ComboBox.class).get(1).setSelectedValue(1);
        next(root, "Dalej");
        tap(find(root, DocumentDetailListComponent.class).getListView(), 0);
        key(root, "1");
        edit.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        // saveThroughSummary presses "Zapisz" on the wizard and on the summary card, where the
        // limit is checked.
        saveThroughSummary(edit);

        // The limit dialog replaces the save, so the wizard stays open and the count stays at 100.
        assertEquals("Uwaga | Przekroczono limit. 100. | Tak", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertFalse(edit.isFinishing());
        assertEquals(Integer.valueOf(100), new DocumentRepository(null).countDocuments());
    }

    @Test
    public void orderOpenedFromItsListIsDeleted() throws Exception {
        WaproMobileApplication app = signIn();
        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        Screens.settle();
        // The order list's rows are reached through BaseListActivity's private field.
        ListView rows = (ListView) ((MultiRowList) listField().get(list)).getListView();
        // Scans the adapter for "ZO 1/DEMO" with no upper bound, so the row must exist in the demo
        // data.
        int position = 0;
        while (!"ZO 1/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
            position++;
        // Clicking the row starts the wizard for that order; its recorded intent is built below.
        rows.performItemClick(null, position, 0);
        Screens.settle();

        DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.settle();
        // The wizard's menu: "Usuń dokument", confirmed.
        edit.invalidateOptionsMenu();
        Screens.settle();
        Menu menu = shadowOf(edit).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if ("Usuń dokument".contentEquals(menu.getItem(i).getTitle()))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        Screens.settle();
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirmation dialog's texts joined in tree order.
        assertEquals("Potwierdzenie usunięcia | Czy na pewno usunąć dokument finansowy? | Nie | Tak, usuń", texts(question));
        next(question, "Tak, usuń");
        // Waits for the delete to be written before the list is reopened.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        assertTrue(edit.isFinishing());

        OrderDocumentListActivity again = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        Screens.settle();
        List<String> left = new ArrayList<>();
        for (DataRow r : rows(again))
            left.add(r.getValueAsString("Number"));
        // The orders left, in list order, after ZO 1/DEMO is gone.
        assertEquals("[ZO 2/DEMO, ZD 1/DEMO, OF 1/DEMO]", left.toString());
    }

    @Test
    public void aLoneCommaInAPriceOfAnEuroPositionKeepsTheCardWorking() throws Exception {
        WaproMobileApplication app = signIn();
        // FV 3/DEMO's first position, as the position list hands it over, the invoice taken in EUR at 4.3.
        Document invoice = Document.find(3, DocumentContextType.TradeDocument);
        invoice.setCurrencySymbol("EUR");
        invoice.setCurrencyConverter(new BigDecimal("4.3"));
        DocumentDetail position = invoice.getDocumentDetailsList().get(0);
        EntityData data = new EntityData();
        // The card reads its position and document from container data under the
        // DocumentDetailEdit window. Both elements and the ProductUniqueId are put there before
        // building.
        data.addEntityElement(new Entity(EntityType.DocumentDetail.getValue()), position);
        data.addEntityElement(new Entity(EntityType.Document.getValue()), invoice);
        data.setValue(new Entity(EntityType.DocumentDetail.getValue()), "ProductUniqueId", position.getProductUniqueId());
        app.addContainerData(WindowType.DocumentDetailEdit.getValue(), data);
        // The notDialog extra is set to true for the card's intent; the ActivityController is kept
        // so the card can be paused and resumed.
        ActivityController<DocumentDetailEditActivity> card = Robolectric.buildActivity(DocumentDetailEditActivity.class, new Intent(app, DocumentDetailEditActivity.class).putExtra("notDialog", true)).setup();
        // Both price fields are private, so they are read by reflection; renaming them breaks the
        // test with NoSuchFieldException.
        Field netField = DocumentDetailEditActivity.class.getDeclaredField("_priceNetEdit"), netEurField = DocumentDetailEditActivity.class.getDeclaredField("_priceNetCurEdit");
        netField.setAccessible(true);
        netEurField.setAccessible(true);
        NumericTextBox net = (NumericTextBox) netField.get(card.get()), netEur = (NumericTextBox) netEurField.get(card.get());

        // The net price left as a lone comma while the card is paused and resumed.
        net.setText(",");
        // Pausing and resuming with "," in the net price must not throw.
        card.pause().resume();
        // A lone comma typed in the EUR net price; then 2 EUR gives 8,6 zł net.
        netEur.setText(",");
        // The net field is derived from the EUR net times the converter: 2 × 4.3 = 8.6, shown with
        // a comma.
        netEur.setText("2");
        assertEquals("8,6", net.getText().toString());
    }

    /**
     * The scan is sent as an app-wide broadcast with the code in its "data" extra, and the
     * positions step picks it up.
     */
    @Test
    public void aScannedCodeTakesItsProductsQuantity() throws Exception {
        WaproMobileApplication app = signIn();
        DocumentEditActivity edit = newDocument(app, DocumentType.Faktura, WaproDictionary.DocTypeFaktura, 3);
        View root = edit.getWindow().getDecorView();
        next(root, "Dalej");

        // The phone's scanner (Sunmi) reads Cola's code; the keypad then gives its quantity.
        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5900000000003"));
        // The scanned product's row is selected before the keypad gives its quantity.
        Screens.settle();
        key(root, "2");
        // 2 x 3.20 net, 2 x 3.94 gross; the finder shows the first of Cola's two warehouse rows.
        String shown = texts(root);
        assertTrue(shown, shown.startsWith("N: | B: | 6,40 | 7,88 | zł | zł | 0,00 | % | 1 | 23 | Cola 0,5 l |"));
        // "1/2 znalezionych" shows two rows matched the code, with the first one shown.
        assertTrue(shown, shown.contains("1/2 znalezionych"));
    }

    @Test
    public void aSavedReceiptIsPrintedOnTheFiscalPrinter() throws Exception {
        WaproMobileApplication app = signIn();
        // try-with-resources closes the printer object when the test ends. Port 0 is passed to it,
        // and the real port is read back with getPort for the address.
        try (PosnetPrinterStandIn printer = new PosnetPrinterStandIn(0, Charset.forName("windows-1250"))) {
            // The settings' fiscal printer tab: POSNET over Wi-Fi, print after saving, don't ask.
            PrinterConfiguration fiscal = new PrinterConfiguration(app, true);
            fiscal.setPrinterType(PrinterType.KPosnetThermal.getValue());
            fiscal.setConnectionType(ConnectionType.WIFI.getValue());
            fiscal.setDeviceIpAddress("127.0.0.1:" + printer.getPort());
            fiscal.setPrintAfterSaveFiscalDocument(true);
            fiscal.setNoAskBeforePrintingFiscal(true);
            // save stores the fiscal settings before the receipt is created, so the wizard sees
            // them.
            fiscal.save();

            // A receipt for customer 1 with two of Cola is saved through the summary card.
            DocumentEditActivity edit = newDocument(app, DocumentType.Paragon, WaproDictionary.DocTypeParagon, 1);
            View root = edit.getWindow().getDecorView();
            next(root, "Dalej");
            ListView products = find(root, DocumentDetailListComponent.class).getListView();
            tap(products, row(products, "Cola 0,5 l"));
            key(root, "2");
            edit.findViewById(R.id.btn_next).performClick();
            Screens.settle();
            saveThroughSummary(edit);

            // Printing runs in the background, so the test waits until a toast starting
            // "Drukowanie" appears.
            Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Drukowanie"));
            assertEquals("Drukowanie zakończone powodzeniem.", ShadowToast.getTextOfLatestToast());
            // The lines the printer object received, in order.
            List<String> receipt = printer.getReceipt();
            assertEquals("trinit\t", receipt.get(0));
            assertTrue(receipt.toString(), receipt.get(1).startsWith("trline\tnaCola 0,5 l\t"));
            assertTrue(receipt.toString(), receipt.get(2).startsWith("trend\tto772\t"));
            // Printed, the receipt counts as fiscalised: the sales list opens it read-only.
            assertEquals("1", String.valueOf(Screens.execute("select PrintCount from dbo_Document where Number = @Number", "@Number", "PA 1/" + Calendar.getInstance().get(Calendar.YEAR))));
        }
    }

    @Test
    public void anInvoiceAndAReceiptPaidByCardOpenThePaymentWindowAfterSaving() throws Exception {
        WaproMobileApplication app = signIn();
        // The back office turns payments on (the demo's card payment form is "karta kredytowa").
        Screens.execute("UPDATE dbo_Parameter SET ParameterValue = @Value WHERE ParameterId = @Id", "@Value", "1", "@Id", ParameterType.EnablePayments.getValue());
        // The dictionaries are reloaded, pending writes are awaited, and the parameter cache is
        // cleared, so EnablePayments is read anew as 1.
        CachedDictionaryManager.getInstance().initialize();
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        ParameterManager.clearCache();

        for (String type : new String[]{"Faktura", "Paragon"}) {
            // Sales list, "Dodaj", the type: the wizard opens with no customer chosen yet.
            TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class, app.getIntent(WindowType.TradeDocument, false)).setup().get();
            // The sales list loads, and its options menu holds "Dodaj".
            Screens.settle();
            Menu menu = shadowOf(list).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++)
                if ("Dodaj".contentEquals(menu.getItem(i).getTitle()))
                    menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Screens.settle();
            // "Dodaj" starts a chooser activity listing document types; it is built from the
            // recorded intent.
            ContainerDialogActivity chooser = Robolectric.buildActivity(ContainerDialogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            Screens.settle();
            // Each row of the chooser's first ListView is rendered and matched on its whole text
            // against the type.
            ListView types = all(chooser.getWindow().getDecorView(), ListView.class).get(0);
            for (int i = 0; i < types.getAdapter().getCount(); i++)
                if (texts(types.getAdapter().getView(i, null, types)).equals(type))
                    types.performItemClick(null, i, 0);
            Screens.settle();
            // The chooser's started intent opens the wizard for the chosen type with no customer.
            DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
            Screens.settle();
            View root = edit.getWindow().getDecorView();

            // Customer 1 from the customer list, one position, then the header.
            for (ComboBox combo : all(root, ComboBox.class))
                if ("Kontrahent".equals(combo.getLabelText()))
                    combo.performClick();
            // The "Kontrahent" combo started the customer list, and its intent is answered with
            // customer 1.
            Intent customers = shadowOf(edit).getNextStartedActivity();
            shadowOf(edit).receiveResult(customers, Activity.RESULT_OK, new Intent().putExtra("CustomerId", 1));
            Screens.settle();
            next(root, "Dalej");
            tap(find(root, DocumentDetailListComponent.class).getListView(), 0);
            key(root, "1");
            edit.findViewById(R.id.btn_next).performClick();
            Screens.settle();
            String header = texts(find(root, Wizard.class));
            // The payment form field must appear on the header step now that payments are on.
            assertTrue(type + ": " + header, header.contains("Forma płatności"));

            // Header: "karta kredytowa" chosen in the payment form's window, "Przyjmij płatność" ticked.
            Screens.choose(Screens.control(root, ComboBox.class, "Forma płatności"), "karta kredytowa");
            // Lets the chosen payment form apply before the checkbox is ticked.
            Screens.settle();
            for (ZallaTia.Controls.CheckBox box : all(root, ZallaTia.Controls.CheckBox.class))
                if ("Przyjmij płatność".equals(box.getLabelText()))
                    box.setChecked(true);
            // The save goes through the summary card and waits for pending writes.
            saveThroughSummary(edit);

            // After the summary, the payment window.
            Intent started;
            // Drains the activities the app started until PaymentEditActivity is found or none are
            // left. A null ends the loop and fails assertNotNull with the type as the message.
            do
                started = shadowOf(app).getNextStartedActivity();
            while (started != null && !PaymentEditActivity.class.getName().equals(started.getComponent().getClassName()));
            assertNotNull(type, started);
        }
    }

    /**
     * Returns BaseListActivity's private "_listView" field, made accessible, for reading a list
     * activity's rows.
     */
    public static Field listField() throws Exception {
        Field field = BaseListActivity.class.getDeclaredField("_listView");
        field.setAccessible(true);
        return field;
    }

    /** "Zapisz" on the wizard, then on the summary card it opens: the document is saved and the card's answer handed back. */
    public static void saveThroughSummary(Activity edit) throws Exception {
        // This works for any activity whose "Zapisz" starts DocumentCardActivity for result.
        next(edit.getWindow().getDecorView(), "Zapisz");
        ShadowActivity.IntentForResult summary = shadowOf(edit).getNextStartedActivityForResult();
        DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
        Screens.settle();
        next(card.getWindow().getDecorView(), "Zapisz");
        // The card's result code and intent are handed back to the calling activity, which then
        // saves.
        shadowOf(edit).receiveResult(summary.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Screens.settle();
        // Waits until writes queued by the save have run before the caller asserts.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
    }

    /** Presses a wizard button and waits for the step's loads and sorts. */
    public static void next(View root, String buttonText) throws Exception {
        // button returns null when no Button has this text, and the click then throws
        // NullPointerException.
        button(root, buttonText).performClick();
        Screens.settle();
    }

    /** The texts of the wizard's "form has errors" list. */
    static List<String> errors(View root) {
        // Each error row is rendered through the adapter and flattened with texts.
        List<String> texts = new ArrayList<>();
        // find returns the panel's first ListView, taken as the error list.
        ListView list = (ListView) find(find(root, ErrorListPanel.class), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }

    /**
     * A TextView, which includes Button, gives its own text even when empty. A group gives its
     * children's non-empty texts in depth-first order joined with " | ". Any other view gives "".
     */
    public static String texts(View v) {
        if (v instanceof android.widget.TextView)
            return ((android.widget.TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // The separator goes only between parts, so the result never starts with " | ".
                if (!t.isEmpty()) b.append(b.length() > 0 ? " | " : "").append(t);
            }
        return b.toString();
    }

    /**
     * Collects in depth-first pre-order, a parent before its children, so indexes such as get(0)
     * or get(2) follow the layout's order.
     */
    static <T> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v))
            found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return found;
    }

    /**
     * A list whose adapter is still null gives an empty list of rows.
     */
    public static List<DataRow> rows(BaseListActivity list) throws Exception {
        Field field = BaseListActivity.class.getDeclaredField("_listView");
        field.setAccessible(true);
        // The list's adapter items are cast to DataRow.
        ListAdapter adapter = ((ListView) ((MultiRowList) field.get(list)).getListView()).getAdapter();
        List<DataRow> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add((DataRow) adapter.getItem(i));
        return rows;
    }

    /** The position of the product's row in the positions list. */
    static int row(ListView list, String productName) {
        // Measuring and laying the list out at 1000 x 4000 creates its row views. Only rows that
        // got a view are searched, and a name not among them throws AssertionError.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(productName))
                return list.getFirstVisiblePosition() + i;
        throw new AssertionError("no product " + productName);
    }

    /** Taps a row of the positions list, as the finger does, once the list's products have loaded. */
    static void tap(ListView list, int position) throws Exception {
        // Waits for the list's products to load until the adapter has more than position items.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // The child is looked up relative to the first visible row, as in row().
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Screens.settle();
    }

    /** Presses a key of the positions list's keypad (the list sorts again on its own thread). */
    static void key(View root, String text) throws Exception {
        // Clicks only the first Key whose text equals the given text, then stops.
        for (Key k : all(root, Key.class))
            if (texts(k).equals(text)) {
                k.performClick();
                Screens.settle();
                return;
            }
        // No key with that text fails the test.
        throw new AssertionError("no key " + text);
    }

    static View button(View v, String text) {
        // Returns the first Button in depth-first order whose text equals the given text, or null
        // when there is none.
        if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = button(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
