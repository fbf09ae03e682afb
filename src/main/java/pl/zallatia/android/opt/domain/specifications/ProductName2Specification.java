package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Case-insensitive substring match on the product's second name. An empty pattern keeps every product.
 */
public class ProductName2Specification extends AbstractSpecification<Product> {

	private final String pattern;

	private final boolean isEmpty;

	public ProductName2Specification(String pattern)
	{
		this.pattern = pattern;
		isEmpty = pattern.length() == 0;
	}

	@Override
	public boolean isSatisfiedBy(Product product)
	{
		return isEmpty ? true : StringUtils.containsIgnoreCase(product.getName2(), pattern);
	}
}
