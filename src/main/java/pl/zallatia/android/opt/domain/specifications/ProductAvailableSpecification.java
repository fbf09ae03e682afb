package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * A null value keeps every product, 1 the available ones (free stock above zero), any other value the unavailable ones.
 */
public class ProductAvailableSpecification extends AbstractSpecification<Product> { 

	private final boolean isEmpty;
	private final boolean isAvailable;
	
	public ProductAvailableSpecification (Integer value) 
	{ 
		isEmpty = value == null;
		isAvailable = !isEmpty && value == 1;
	} 

	@Override
	public boolean isSatisfiedBy (Product product)  
	{ 
		return isEmpty ? true : product.isAvailable() == isAvailable; 
	} 
}
