/*
 * Keeps products whose product type equals the given Integer, with null keeping every product.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductTypeIdSpecification extends AbstractSpecification<Product> { 
	
	private final int productType;
	
	private final boolean isEmpty;
	
	public ProductTypeIdSpecification (Integer value) 
	{ 
		// The fallback only fills the final int when value is null; isEmpty short-circuits before
		// that value is ever compared.
		productType = value != null ? value : -2147483488;
		isEmpty = value == null;
	} 

	@Override
	public boolean isSatisfiedBy (Product product)  
	{ 
		return isEmpty || product.getProductType() == productType;
	} 
}
