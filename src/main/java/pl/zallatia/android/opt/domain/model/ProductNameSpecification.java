/*
 * Keeps products whose name matches the pattern per StringUtils.containsIgnoreCase; an empty
 * pattern keeps every product.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.opt.tools.specification.AbstractSpecification;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;

public class ProductNameSpecification extends AbstractSpecification<Product> { 

	private final String pattern;
	
	private final boolean isEmpty;
	
	public ProductNameSpecification (String pattern) 
	{ 
		this.pattern = pattern;
		
		// The pattern must be non-null, since length() is called on it here.
		isEmpty = pattern.length() == 0;
	} 

	@Override
	public boolean isSatisfiedBy (Product product)  
	{ 
		return isEmpty ? true : StringUtils.containsIgnoreCase(product.getName(), pattern);
	} 
}
