/*
 * Computes a product's net and gross unit price and loads its thumbnail. getPrice chooses a
 * promotional or default base price. Unless the DetailSaveMode parameter selects base units, it
 * scales that price by a unit conversion ratio. It then derives net and gross according to the
 * RecountVAT parameter and returns them in a Price taken from a shared pool, which free hands
 * back. getThumbnailBitmap fetches the product's first photo attribute only when the product
 * reports none loaded. The useBaseUnit flag is fixed once, when the service is built.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.pool.PricePoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class ProductService
{

    private static final int MAX_PRICES = 20;

    /**
     * Every Price returned by getPrice comes from this pool, which is built with MAX_PRICES as its
     * size argument; callers give instances back through free.
     */
    final Pool<Price> pricePool = new Pool<Price>(new PricePoolFactory(), MAX_PRICES);

    private final ProductUnitRepository productUnitRepository = new ProductUnitRepository(null);

    /**
     * True only when DetailSaveMode equals 3; getPrice then skips unit conversion and keeps a
     * ratio of 1.
     */
    boolean useBaseUnit;

    public ProductService() throws LibraryException, Exception
    {
        try
        {
            this.useBaseUnit = ParameterManager.getInteger(ParameterType.DetailSaveMode) == 3;
        }
        catch (Exception ex)
        {
            this.useBaseUnit = false;
        }
    }

    public Price getPrice(Product product, Unit unit) throws Exception
    {
        double priceN = 0.0d;
        double priceG = 0.0d;
        double discount = 0.0d;
        boolean init = false;

        // Both promotion dates must be present, and the window includes both ends because a result
        // of 0 passes either check. A zero promo percent means the fixed promo prices are used,
        // and init blocks the default price lookup. A non-zero percent keeps the default price as
        // the base and records the percent for the later step.
        if ((product.hasPromoDateBegin())
                && (product.hasPromoDateEnd()))
        {
            Date now = new Date();
            if ((DateComparator.compareDate(now, product.getPromoDateBegin(), false) >= 0)
                    && (DateComparator.compareDate(now, product.getPromoDateEnd(), false) <= 0))
            {
                product.setPriceType(CalculatedPriceType.PricePromotional);
                if (product.getPromoDiscountPercent() == 0.0d)
                {
                    priceN = product.getPromoNetPrice();
                    priceG = product.getPromoGrossPrice();
                    init = true;
                }
                else
                {
                    discount = product.getPromoDiscountPercent();
                }
            }
        }

        // Runs whenever no fixed promo price was taken; if no price record is found, both base
        // prices stay 0.
        if ((!init) && (product.hasDefaultPriceId()))
        {
            ProductPrice productPrice = ProductPrice.find(product.getUniqueId(), product.getDefaultPriceId());
            if (productPrice != null)
            {
                // When a promotion percentage applies, the price type already set above is left
                // unchanged.
                if (discount == 0.0d)
                {
                    product.setPriceType(CalculatedPriceType.PriceDefault);
                }
                priceN = productPrice.getNetPrice().floatValue();
                priceG = productPrice.getGrossPrice().floatValue();
            }
        }

        // The ratio is the unit conversion rate divided by the product conversion rate: 6 / 2
        // gives 3, so a base price of 1.50 becomes 4.50. A missing unit record or rate leaves the
        // numerator at 1.
        double ratio = 1.0d;
        if (!useBaseUnit)
        {
            EntityIdentity identity = new EntityIdentity();
            identity.addValue("ProductUniqueId", product.getUniqueId());
            identity.addValue("UnitId", unit.getUnitId());

            ProductUnit productUnit = (ProductUnit) productUnitRepository.find(identity);
            if ((productUnit != null)
                    && (productUnit.getConversionRate() != null))
            {
                ratio = productUnit.getConversionRate().floatValue();
            }
            ratio /= product.getConversionRate();
        }

        double netPrice;
        double grossPrice;
        // With RecountVAT, gross comes from the converted net: net 10.00 and tax value 23 give 23
        // * 0.01 * 10.00 = 2.30, so gross is 12.30 before SysUtils.zaokr. Without it, the net and
        // gross base prices are each scaled by ratio.
        if (ParameterManager.getBoolean(ParameterType.RecountVAT, false))
        {
            // The percent term is added to priceN only, because in this branch gross is derived
            // from net afterwards.
            if (discount != 0.0d)
            {
                priceN += SysUtils.zaokr(priceN * discount / 100.0d, 2);
            }

            netPrice = (float) SysUtils.zaokr(priceN * ratio, 2);
            grossPrice = (float) SysUtils.zaokr(product.getTaxSaleValue() * 0.01f * netPrice, 2) + netPrice;
        }
        else
        {
            if (discount != 0.0d)
            {
                // Here net and gross are stored independently, so each gets its own percent term.
                priceN += SysUtils.zaokr(priceN * discount / 100.0d, 2);
                priceG += SysUtils.zaokr(priceG * discount / 100.0d, 2);
            }

            netPrice = (float) SysUtils.zaokr(priceN * ratio, 2);
            grossPrice = (float) SysUtils.zaokr(priceG * ratio, 2);
        }

        // Both prices are written onto the pooled instance before it is returned.
        Price price = pricePool.newObject();
        price.setNetPrice(netPrice);
        price.setGrossPrice(grossPrice);
        return price;
    }

    /**
     * Hands a Price obtained from getPrice back to pricePool for reuse.
     */
    public void free(Price price)
    {
        this.pricePool.free(price);
    }

    public Bitmap getThumbnailBitmap(Product product) throws Exception
    {
        AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
        // The photo lookup happens only when the product reports no thumbnail loaded. If no
        // attribute value is found, the thumbnail is set to null. The value itself is also stored
        // on the product.
        if (!product.thumbnailIsLoad())
        {
            AttributeBinaryValue attributeBinaryValue = attributeBL.getProductFirstPhotoAttributeValue(product.getCatalogIndex());
            product.setThumbnail(attributeBinaryValue != null ? attributeBinaryValue.getThumbnail() : null);
            product.setAttributeBinaryValue(attributeBinaryValue);
        }
        return product.getThumbnail();
    }

}
