/*
 * Initializes the application down to the database level, loads demo invoice 2 and checks its
 * recalculated worth. The lines sum to 14.70 + 49.00 = 63.70 net and 15.87 + 60.26 = 76.13 gross,
 * with two tax summaries for the two codes. Setting the 8% line to zero leaves only the 23% line's
 * 49.00 and 60.26. Another test checks one line's own worth after a quantity change at net prices.
 * The last test changes a product's warehouse unit and checks that the invoice produces a profit
 * text for that line.
 */
package pl.zallatia.android.wapromobile.entity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ZallaTia.Data.SqlClient.DataBaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;

/**
 * The worth of a demo invoice (FV 2/DEMO: 14.70/15.87 at 8% and 49.00/60.26 at 23%) recalculated
 * from its lines, a line set to zero quantity or to a new quantity at net prices, and the profit of
 * a line sold by the piece while its base unit is a box of 12.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    @Before
    public void setUp() throws Exception {
        WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
        Initializer.getInstance().initialize(app);
        // The Database level must be reached before Document.find, which reads the demo data.
        Initializer.getInstance().initializeElements(InitializeLevel.Database);
    }

    @After
    public void tearDown() throws Exception {
        pl.zallatia.android.wapromobile.repository.DemoDatabase.close();
    }

    @Test
    public void worthIsTheSumOfTheLinesWithOneTaxSummaryPerCode() throws Exception {
        Document invoice = Document.find(2, DocumentContextType.TradeDocument);
        invoice.calculateValue();

        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 63.70 would not equal 63.7.
        assertEquals(0, new BigDecimal("63.70").compareTo(invoice.getWorthNet()));
        assertEquals(0, new BigDecimal("76.13").compareTo(invoice.getWorthGross()));
        // One tax summary per distinct tax code: the 8% and 23% lines give two.
        assertEquals(2, invoice.getDocumentTaxList().size());
    }

    @Test
    public void aZeroQuantityLineLeavesTheWorth() throws Exception {
        Document invoice = Document.find(2, DocumentContextType.TradeDocument);
        // Keeps the last detail with tax code "8"; if there is none, line stays null and the
        // setter below throws NullPointerException.
        DocumentDetail line = null;
        for (DocumentDetail detail : invoice.getDocumentDetailsList())
            if (detail.getTaxCode().equals("8"))
                line = detail;
        // Without the 8% line the worth is 63.70 − 14.70 = 49.00 net and 76.13 − 15.87 = 60.26
        // gross.
        line.setUserQuantity(new BigDecimal("0.00"));
        invoice.calculateValue();

        assertEquals(0, new BigDecimal("49.00").compareTo(invoice.getWorthNet()));
        assertEquals(0, new BigDecimal("60.26").compareTo(invoice.getWorthGross()));
    }

    @Test
    public void aNetPricedLineIsWorthItsNewQuantity() throws Exception {
        Document invoice = Document.find(2, DocumentContextType.TradeDocument);
        // The price form is switched to net before the quantity changes, so the new worth is
        // computed from the net price.
        invoice.setPriceForm(PriceForm.KNetto.getValue());
        DocumentDetail line = null;
        for (DocumentDetail detail : invoice.getDocumentDetailsList())
            if (detail.getTaxCode().equals("8"))
                line = detail;
        line.setUserQuantity(new BigDecimal("5"));

        // No calculateValue call comes before this check, so the line's worth must already be
        // updated by setUserQuantity. At 24.50 for 5 units, a line worth of quantity times price
        // means 4.90 a unit.
        assertEquals(0, new BigDecimal("24.50").compareTo(line.getWorthNet()));
    }

    @Test
    public void theProfitIsShownForALineInPiecesOfAProductKeptInBoxes() throws Exception {
        // Parameters go as name and value pairs. The warehouse row's unit is changed before the
        // invoice is loaded, so the line is read with the changed unit.
        Screens.execute("update dbo_ProductWarehouse set UnitId = @UnitId where ProductUniqueId = @ProductUniqueId",
                "@UnitId", 4, "@ProductUniqueId", 4);
        Document invoice = Document.find(2, DocumentContextType.TradeDocument);
        DocumentDetail line = null;
        for (DocumentDetail detail : invoice.getDocumentDetailsList())
            if (detail.getTaxCode().equals("8"))
                line = detail;

        // Only the presence of a profit text is checked, not its value.
        assertNotNull(invoice.getProfitText(line));
    }
}
