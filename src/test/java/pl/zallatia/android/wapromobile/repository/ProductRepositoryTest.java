/*
 * Checks product data in the demo database: stock per warehouse, price lists, units, taxes,
 * barcode deletion, index numbering and gross price rounding. setUp calls DemoDatabase.create
 * before every test and tearDown closes it afterwards. Lists are read through DemoDatabase.list
 * with a RepositoryType and a context that names the entity type, a key field and an id. Entities
 * are loaded by id, and some tests first change rows with Screens.execute before calling the code
 * under test.
 */
package pl.zallatia.android.wapromobile.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Data.DataTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.Screens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.product.Tax;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.TaxRepository;

/**
 * Products with stock in both warehouses, prices, units and taxes in the demo database.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRepositoryTest {

    @Before
    public void setUp() throws Exception {
        DemoDatabase.create();
    }

    @After
    public void tearDown() throws Exception {
        DemoDatabase.close();
    }

    @Test
    public void productCardShowsStockInEachWarehouseAndPrices() throws Exception {
        // Stock of product 1, keyed by ProductId. The first row must be the main warehouse, so the
        // list's row order is part of what is checked.
        DataTable stock = DemoDatabase.list(RepositoryType.ProductStockList,
                DemoDatabase.context(EntityType.ProductWarehouse.getValue(), "ProductId", 1));
        assertEquals(2, stock.getRows().size());
        assertEquals("Magazyn główny", stock.getRows().get(0).getValueAsString("WarehouseName"));

        // Prices use the same ProductWarehouse entity type but are keyed by ProductUniqueId
        // instead of ProductId.
        DataTable prices = DemoDatabase.list(RepositoryType.ProductPriceList,
                DemoDatabase.context(EntityType.ProductWarehouse.getValue(), "ProductUniqueId", 1));
        assertEquals(2, prices.getRows().size());
        assertEquals("Detaliczna", prices.getRows().get(0).getValueAsString("PriceName"));
    }

    @Test
    public void productWarehouseUnitsAndTaxes() throws Exception {
        // Loads the product-warehouse record through an EntityIdentity keyed by ProductUniqueId 1.
        ProductWarehouse productWarehouse = (ProductWarehouse) new ProductWarehouseRepository(null).find(new EntityIdentity("ProductUniqueId", 1));
        assertEquals(Integer.valueOf(1), productWarehouse.getWarehouseId());
        // The demo data must keep record 1 undeletable and record 108 deletable for both asserts
        // to hold.
        assertFalse(new ProductWarehouseRepository(null).canDeleteProductWarehouse(1));
        assertTrue(new ProductWarehouseRepository(null).canDeleteProductWarehouse(108));

        ProductUnit pack = ProductUnit.find(1, 4);
        // compareTo is used instead of equals so that a stored 12.00 still matches 12, since
        // BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal("12").compareTo(pack.getConversionRate()));
        assertEquals(2, new ProductUnitRepository(null).getEntityList(new EntityIdentity("ProductUniqueId", 1)).size());

        // Same scale-free comparison for the tax value with id 6.
        assertEquals(0, new BigDecimal("23").compareTo(new TaxRepository(null).getValueById(6)));
        assertEquals("8%", Tax.find(2).getName());
    }

    @Test
    public void indexFromCategoryMaskFollowsANumberThatFillsTheMask() throws Exception {
        // Both products get indexes that match the AB#### mask of category 2. The expected AB1001
        // is one above the larger number, 1000, and keeps the four-digit width.
        Screens.execute("update dbo_ProductCategory set CatalogMask = @Mask, TradeMask = @Mask where CategoryId = @Id", "@Mask", "AB####", "@Id", 2);
        Screens.execute("update dbo_Product set CatalogIndex = @Index, TradeIndex = @Index where ProductId = @Id", "@Index", "AB0999", "@Id", 1);
        Screens.execute("update dbo_Product set CatalogIndex = @Index, TradeIndex = @Index where ProductId = @Id", "@Index", "AB1000", "@Id", 2);
        // Setting only the category is expected to fill in both the catalog and the trade index.
        Product product = new Product();
        product.setCategoryId(2);
        assertEquals("AB1001", product.getCatalogIndex());
        assertEquals("AB1001", product.getTradeIndex());
    }

    @Test
    public void barcodeDeletedByIdIsTakenOutOfTheProductsCodeList() throws Exception {
        // Deleting barcode 5 must clear product 5's BarCode column to an empty string and flag the
        // barcode row rather than remove it.
        new BarcodeRepository(null).deleteBarcode(5);
        assertEquals("", Screens.execute("select BarCode from dbo_Product where ProductId = @Id", "@Id", 5));
        // Casting to Number keeps the check independent of the numeric type that execute returns.
        assertEquals(1, ((Number) Screens.execute("select IsDeletedByMobUser from dbo_Barcode where BarcodeId = @Id", "@Id", 5)).intValue());
    }

    @Test
    public void aProductPriceGetsItsGrossToTheGroszWhenTheSaleVatChanges() throws Exception {
        ProductWarehouse productWarehouse = ProductWarehouse.find(1);
        ProductPrice price = productWarehouse.getPriceList().get(0); // net 2.1
        productWarehouse.getProduct().setTaxSaleValue(new BigDecimal("8"));
        // Net 2.1 at 8% gives 2.1 × 1.08 = 2.268, rounded to 2.27. assertEquals on BigDecimal also
        // compares scale, so the result must have exactly two decimals.
        assertEquals(new BigDecimal("2.27"), price.getGrossPrice());
    }
}
