package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Only whether the value is null matters. A null value keeps every product.
 */
public class ProductAvailableSpecification extends AbstractSpecification<Product> { 

	private final boolean isEmpty;
	
	public ProductAvailableSpecification (Integer value) 
	{ 
		isEmpty = value == null;
	} 

	@Override
	public boolean isSatisfiedBy (Product product)  
	{ 
		return isEmpty ? true : product.isAvailable(); 
	} 
}
