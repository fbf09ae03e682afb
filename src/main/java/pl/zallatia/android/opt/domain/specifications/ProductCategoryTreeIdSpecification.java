/*
 * Keeps products whose category tree node id equals the given id.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCategoryTreeIdSpecification extends AbstractSpecification<Product> { 
	
	private final int _categoryTreeId;
	
	/**
	 * The parameter named categoryId holds the tree node id compared in isSatisfiedBy.
	 */
	public ProductCategoryTreeIdSpecification(int categoryId) 
	{ 
		_categoryTreeId= categoryId;
	} 

	@Override 
	public boolean isSatisfiedBy(Product product)  
	{  
		return product.getCategoryTree().getCategoryId() == _categoryTreeId;
	} 
}
