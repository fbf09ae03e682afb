package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

/**
 * A null value matches no product, 1 keeps promoted products and any other value the ones without a promotion.
 */
public class ProductActivePromotionSpecification extends AbstractSpecification<Product> { 

	private final boolean isEmpty;
	private final boolean isActivePromotion;
	
	public ProductActivePromotionSpecification (Integer value) 
	{ 
		isEmpty = value == null;
		isActivePromotion = !isEmpty && value == 1;
	} 

	@Override
	public boolean isSatisfiedBy (Product product)  
	{ 
		// A null value matches no product.
		return isEmpty ? false : product.isActivePromotion() == isActivePromotion; 
	} 
}
