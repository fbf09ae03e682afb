package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Data.DataRow;
import ZallaTia.Replication.DBExecutor;
import ZallaTia.Controls.ComboBox.ComboBox;
import pl.zallatia.android.opt.presentation.activity.AssignmentDetailsListActivity;
import pl.zallatia.android.opt.presentation.activity.CustomerListActivity;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import ai.ChatCompletionsStandIn;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

/** The order wizard's AI remarks: on save the remarks go to the chat endpoint (its stand-in) and its answer is shown. */
@RunWith(RobolectricTestRunner.class)
public class OrderDocumentEditActivityTest {

    @After
    public void tearDown() throws Exception {
        System.clearProperty("openai.url");
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void theRemarksComeBackReworkedInTheSummary() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // As the management console sends them: the API key, and AI remarks for orders with the gross worth.
        Screens.execute("INSERT INTO dbo_AIServiceDictionary (AIServiceDictionaryId, Name, ApiKey) VALUES (@Id, @Name, @Key)",
                "@Id", 1, "@Name", "OpenAI", "@Key", "sk-demo");
        Screens.execute("INSERT INTO dbo_AIRemarksParam (AIRemarksParamId, Name, IsTranslationActive, IsActive, SkipEmptyRemarks, DocumentTypeId, AddTask, AddField1) "
                        + "VALUES (@Id, @Name, 0, 1, 1, @Type, @Task, @Field)",
                "@Id", 1, "@Name", "Zamówienia", "@Type", DocumentType.ZamowienieOdb.getValue(), "@Task", "Popraw interpunkcję", "@Field", 2);

        try (ChatCompletionsStandIn chat = new ChatCompletionsStandIn(0)) {
            System.setProperty("openai.url", chat.getUrl());

            // ZO 1/DEMO opened from the orders list, through to its header.
            OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
            Screens.settle();
            ListView rows = (ListView) ((MultiRowList) DocumentEditActivityTest.listField().get(list)).getListView();
            int position = 0;
            while (!"ZO 1/DEMO".equals(((DataRow) rows.getAdapter().getItem(position)).getValueAsString("Number")))
                position++;
            rows.performItemClick(null, position, 0);
            Screens.settle();
            DocumentEditActivity edit = Robolectric.buildActivity(DocumentEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            Screens.settle();
            View root = edit.getWindow().getDecorView();
            DocumentEditActivityTest.next(root, "Dalej");
            edit.findViewById(R.id.btn_next).performClick();
            Screens.settle();

            // The rep's remarks on the header, then "Zapisz": the remarks go out and the summary opens.
            List<TextBox> boxes = new ArrayList<>();
            for (TextBox box : DocumentEditActivityTest.all(root, TextBox.class))
                if (!(box instanceof NumericTextBox))
                    boxes.add(box);
            boxes.get(2).setText("klient prosi o dostawe rano, \"pilne\" i bez faktury");
            DocumentEditActivityTest.next(root, "Zapisz");
            ShadowActivity.IntentForResult summary = null;
            for (int i = 0; i < 100 && (summary == null || !summary.intent.getComponent().getClassName().equals(DocumentCardActivity.class.getName())); i++) {
                Thread.sleep(50);
                Screens.settle();
                summary = shadowOf(edit).getNextStartedActivityForResult();
            }
            DocumentCardActivity card = Robolectric.buildActivity(DocumentCardActivity.class, summary.intent).setup().get();
            Screens.settle();
            String shown = DocumentEditActivityTest.texts(card.getWindow().getDecorView());
            // The original remarks, and the stand-in's answer (the remarks with the gross worth the system message named).
            assertTrue(shown, shown.contains("Uwagi do zamówienia | klient prosi o dostawe rano, \"pilne\" i bez faktury | Uwagi | klient prosi o dostawe rano, \"pilne\" i bez faktury (Wartość Brutto: 32,48)"));
        }
    }

    @Test
    public void aDownloadedRemarkWithNoDefaultFlagIsOfferedOnTheHeader() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // A predefined remark for orders as the replication writes it when the back office's row has no IsDefault (an empty field).
        Screens.execute("INSERT OR REPLACE INTO dbo_DocRemarks (DocRemarksId, LevelId, SourceId, DocTypeId, Remarks, IsDefault) VALUES (@Id, 0, 0, @Type, @Text, NULL)",
                "@Id", 2, "@Type", DocumentType.ZamowienieOdb.getValue(), "@Text", "Dostawa do 12:00");

        // A new order for customer 1 with 2 x sugar, through to its header.
        DocumentEditActivity edit = newOrder(app, "Cukier 1 kg", "2");
        View root = edit.getWindow().getDecorView();
        Screens.waitUntil(() -> DocumentEditActivityTest.texts(root).contains("Nagłówek"));
        // The header offers the predefined remarks; with no default among them the remarks stay empty.
        String header = DocumentEditActivityTest.texts(root);
        assertTrue(header, header.contains("Numer zamówienia kontrahenta | Uwagi predefiniowane | Uwagi | Forma dostawy"));
    }

    @Test
    public void aSupplierOrderForTheDemoSupplierIsSaved() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // "Zamówienie do dostawcy" as the orders list's "Dodaj" starts it; its customer field offers the suppliers.
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.ZamowienieDost, WaproDictionary.DocTypeZamDost, null);
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.all(root, ComboBox.class).get(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class, request.intent).setup().get();
        ListView rows = Screens.find(customers.getWindow().getDecorView(), ListView.class);
        Screens.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        int supplier = 0;
        while (!DocumentEditActivityTest.texts(rows.getAdapter().getView(supplier, null, rows)).contains("Hurtownia Tęcza"))
            supplier++;
        rows.performItemClick(null, supplier, supplier);
        Screens.settle();
        shadowOf(edit).receiveResult(request.intent, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        Screens.settle();
        DocumentEditActivityTest.all(root, ComboBox.class).get(1).setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");

        // Positions: 2 x sugar, 3 x oil; then the header, the summary and save.
        ListView products = Screens.find(root, DocumentDetailListComponent.class).getListView();
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, "Cukier 1 kg"));
        DocumentEditActivityTest.key(root, "2");
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, "Olej rzepakowy 1 l"));
        DocumentEditActivityTest.key(root, "3");
        edit.findViewById(R.id.btn_next).performClick();
        Screens.waitUntil(() -> DocumentEditActivityTest.texts(root).contains("Nagłówek"));
        DocumentEditActivityTest.saveThroughSummary(edit);
        assertTrue(edit.isFinishing());

        OrderDocumentListActivity list = Robolectric.buildActivity(OrderDocumentListActivity.class, app.getIntent(WindowType.OrderDocument, false)).setup().get();
        Screens.settle();
        DataRow saved = DocumentEditActivityTest.rows(list).get(0);
        // Saved for the supplier: 2 x sugar + 3 x oil, net less its 2% discount.
        assertEquals("ZD 1/" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + " Hurtownia Tęcza 22.25", saved.getValueAsString("Number") + " " + saved.getValueAsString("Name") + " " + saved.getValueAsString("WorthNet"));
    }

    @Test
    public void theDepositOfAnOrderedProductIsAddedThroughItsList() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // Deposit sale switched on in the back office (DepositSale = 3), as the replication brings it.
        Screens.execute("UPDATE dbo_Parameter SET ParameterValue = @Value WHERE ParameterId = @Id", "@Value", "3", "@Id", ParameterType.DepositSale.getValue());
        CachedDictionaryManager.getInstance().initialize(true);
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        ParameterManager.clearCache();

        // A new order for customer 1: 2 x washing powder, which carries a returnable pallet.
        DocumentEditActivity edit = newOrder(app, "Proszek do prania 2 kg", "2");
        View root = edit.getWindow().getDecorView();

        // The deposits list offers the pallets for the 2 packs; the rep confirms.
        String shown = confirmAssignments(edit);
        assertTrue(shown, shown.startsWith("Pozycje kaucyjne | 1 | Paleta EUR zwrotna | Cena netto: 40,00 zł | Cena brutto: 49,20 zł | IDX-015 | d. 125 / s. 125 | 2 | szt."));
        for (int i = 0; i < 200 && !DocumentEditActivityTest.texts(root).contains("Nagłówek"); i++) {
            Thread.sleep(50);
            Screens.settle();
        }

        // The wizard goes on to the header with the pallets (a deposit: no customer discount) in the order's worth.
        String header = DocumentEditActivityTest.texts(root);
        assertTrue(header, header.startsWith("N: | B: | 128,02 | 157,46 | zł | zł | -2,00 | % | Nagłówek"));
    }

    @Test
    public void aWzWithDepositsAndOneWithABundleGoThroughTheirListsAndAreSaved() throws Exception {
        WaproMobileApplication app = DocumentEditActivityTest.signIn();
        // Bundles and deposit sale switched on in the back office (= 3).
        Screens.execute("UPDATE dbo_Parameter SET ParameterValue = @Value WHERE ParameterId IN (@Bundling, @Deposit)", "@Value", "3",
                "@Bundling", ParameterType.Bundling.getValue(), "@Deposit", ParameterType.DepositSale.getValue());
        CachedDictionaryManager.getInstance().initialize(true);
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        ParameterManager.clearCache();

        // 2 x washing powder (a pallet each) and 1 x cola: the deposits list offers the 2 pallets.
        String deposits = saveWz(app, "Proszek do prania 2 kg", "2", "Cola 0,5 l", "1");
        assertTrue(deposits, deposits.startsWith("Pozycje kaucyjne | 1 | Paleta EUR zwrotna |"));
        // The cola bundled with a chocolate ('T'); 3 x cola and 2 x bar: the bundles list offers 3 chocolates.
        Screens.execute("INSERT INTO dbo_ProductAssignment (ProductAssignmentId, ProductId, ProductAssignedId, Amount, MinAmount, Unit, UnitId, AmountAssignment, ConversionRate, Rounding, Type, AssOrder) "
                + "VALUES (@Id, @Cola, @Chocolate, 1.0, 1.0, @Unit, 1, 1.0, 1.0, 0, @Type, 1)", "@Id", 2, "@Cola", 3, "@Chocolate", 4, "@Unit", "szt.", "@Type", "T");
        String bundles = saveWz(app, "Cola 0,5 l", "3", "Baton orzechowy", "2");
        assertTrue(bundles, bundles.startsWith("Pozycje powiązane | 1 | Czekolada mleczna 100 g |"));

        // Both saved, newest first: 3 x 3.20 + 2 x 2.40 + 3 x 4.90, and 2 x 24.50 + 3.20 + 2 x 40.00 net.
        WarehouseDocumentListActivity list = Robolectric.buildActivity(WarehouseDocumentListActivity.class, app.getIntent(WindowType.WarehouseDocument, false)).setup().get();
        Screens.settle();
        List<DataRow> saved = DocumentEditActivityTest.rows(list);
        assertEquals("29.1 132.2", saved.get(0).getValueAsString("WorthNet") + " " + saved.get(1).getValueAsString("WorthNet"));
    }

    /** A new order for customer 1 with the quantity of the product given, past its positions. */
    private static DocumentEditActivity newOrder(WaproMobileApplication app, String product, String quantity) throws Exception {
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.ZamowienieOdb, WaproDictionary.DocTypeZamOdb, 1);
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.all(root, ComboBox.class).get(1).setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");
        ListView products = Screens.find(root, DocumentDetailListComponent.class).getListView();
        DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, product));
        DocumentEditActivityTest.key(root, quantity);
        edit.findViewById(R.id.btn_next).performClick();
        return edit;
    }

    /** A new WZ for customer 1 with the products and quantities given, its assignments list confirmed, saved; returns what the list showed. */
    private static String saveWz(WaproMobileApplication app, String... positions) throws Exception {
        DocumentEditActivity edit = DocumentEditActivityTest.newDocument(app, DocumentType.Wz, WaproDictionary.DocTypeKWz, 1);
        View root = edit.getWindow().getDecorView();
        DocumentEditActivityTest.all(root, ComboBox.class).get(1).setSelectedValue(1);
        DocumentEditActivityTest.next(root, "Dalej");
        ListView products = Screens.find(root, DocumentDetailListComponent.class).getListView();
        for (int i = 0; i < positions.length; i += 2) {
            DocumentEditActivityTest.tap(products, DocumentEditActivityTest.row(products, positions[i]));
            DocumentEditActivityTest.key(root, positions[i + 1]);
        }
        edit.findViewById(R.id.btn_next).performClick();
        String shown = confirmAssignments(edit);
        Screens.waitUntil(() -> DocumentEditActivityTest.texts(root).contains("Nagłówek"));
        DocumentEditActivityTest.saveThroughSummary(edit);
        assertTrue(edit.isFinishing());
        return shown;
    }

    /** Waits for the bundles or deposits list the wizard opens, confirms it as offered and hands its answer back; returns what it showed. */
    private static String confirmAssignments(DocumentEditActivity edit) throws Exception {
        ShadowActivity.IntentForResult[] opened = {null};
        Screens.waitUntil(() -> {
            ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent().getClassName().equals(AssignmentDetailsListActivity.class.getName()))
                opened[0] = started;
            return opened[0] != null;
        });
        AssignmentDetailsListActivity list = Robolectric.buildActivity(AssignmentDetailsListActivity.class, opened[0].intent).setup().get();
        Screens.waitUntil(() -> ((ListView) list.findViewById(R.id.listViewAssignments)).getAdapter() != null);
        String shown = DocumentEditActivityTest.texts(list.getWindow().getDecorView());
        list.findViewById(R.id.btn_next).performClick();
        Screens.waitUntil(list::isFinishing);
        shadowOf(edit).receiveResult(opened[0].intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Screens.settle();
        return shown;
    }
}
