/*
 * Keeps products whose category id equals the given id exactly. With no disabled state, each
 * product must have a non-null category.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCategoryIdSpecification extends AbstractSpecification<Product> { 
	
	private final int _categoryId;
	
	public ProductCategoryIdSpecification(int categoryId) 
	{ 
		_categoryId= categoryId;
	} 

	@Override 
	public boolean isSatisfiedBy(Product product)  
	{  
		return product.getCategory().getCategoryId() == _categoryId;
	} 
}
