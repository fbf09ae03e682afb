/*
 * Document position filter that reaches through the position to its product and tests the
 * product's barcode. Emptiness is worked out once in the constructor, so for an empty pattern the
 * product is never touched.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Case-insensitive substring match on any of the product's barcodes. An empty pattern keeps every position.
 */
public class DocumentDetailModelProductBarcodeSpecification extends AbstractSpecification<DocumentDetailModel> {

	private final String pattern;

	private final boolean isEmpty;

	public DocumentDetailModelProductBarcodeSpecification(String pattern)
	{
		this.pattern = pattern;
		// length() on a null pattern throws NullPointerException, so callers pass an empty string
		// to mean no filter.
		isEmpty = pattern.length() == 0;
	}

	@Override
	public boolean isSatisfiedBy(DocumentDetailModel model)
	{
		// For a non-empty pattern this needs getProduct to return a product, because getBarcode is
		// called on it directly.
		return isEmpty ? true : StringUtils.containsIgnoreCase(model.getProduct().getBarcode(), pattern);
	}
}
