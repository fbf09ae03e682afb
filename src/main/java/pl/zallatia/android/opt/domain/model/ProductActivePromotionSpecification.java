package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.opt.domain.shared.AbstractSpecification;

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
