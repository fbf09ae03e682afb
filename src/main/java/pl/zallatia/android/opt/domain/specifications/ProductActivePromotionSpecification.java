package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * Only whether the value is null matters, never the number itself.
 */
public class ProductActivePromotionSpecification extends AbstractSpecification<Product> { 

	private final boolean isEmpty;
	
	public ProductActivePromotionSpecification (Integer value) 
	{ 
		isEmpty = value == null;
	} 

	@Override
	public boolean isSatisfiedBy (Product product)  
	{ 
		// A null value matches no product. Any value keeps promoted products.
		return isEmpty ? false : product.isActivePromotion(); 
	} 
}
