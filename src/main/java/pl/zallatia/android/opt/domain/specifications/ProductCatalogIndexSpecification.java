/*
 * Keeps products whose catalog index matches the pattern per StringUtils.containsIgnoreCase.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;

public class ProductCatalogIndexSpecification extends AbstractSpecification<Product> { 
	
	private final String pattern;
	
	private final boolean isEmpty;
	
	public ProductCatalogIndexSpecification(String pattern) 
	{ 
		this.pattern = pattern;
		
		// An empty pattern disables the filter. The pattern must not be null, because length() is
		// called on it.
		isEmpty = pattern.length() == 0;
	} 

	@Override 
	public boolean isSatisfiedBy(Product product)  
	{  
		return isEmpty ? true : StringUtils.containsIgnoreCase(product.getCatalogIndex(), pattern);
	} 
}
