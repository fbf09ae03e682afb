/*
 * Matches products whose barcode field holds the pattern as a whole semicolon-separated entry.
 * Unlike the other filters, an empty pattern matches nothing. Each check writes a debug log line.
 */
package pl.zallatia.android.opt.domain.specifications;

import android.util.Log;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductBarcodeSpecification extends AbstractSpecification<Product>
{

    private final String barcodePattern;
    private final boolean isEmpty;

    /**
     * Field initializers run before the constructor body, so this builder exists when the
     * constructor uses it.
     */
    final StringBuilder builder = new StringBuilder();

    public ProductBarcodeSpecification(String pattern)
    {
        // The pattern is wrapped as ";pattern;" so that it matches only a complete entry.
        this.barcodePattern = builder.append(";").append(pattern).append(";").toString();
        this.isEmpty = pattern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(Product entity)
    {
        if (isEmpty)
        {
            return false;
        }
        else
        {
            // Wrapping the barcode field the same way makes "123;456" become ";123;456;". The
            // pattern "456" then matches, but "45" does not.
            StringBuilder builder = new StringBuilder(";");
            builder.append(entity.getBarcode()).append(";");
            Log.d("SPECIFICATION", "PRODUCT_ID:" + String.valueOf(entity.getProductId()) + " BARCODE:" + builder.toString() + " PATTERN:" + barcodePattern);
            return builder.toString().contains(barcodePattern);
        }
    }
}
