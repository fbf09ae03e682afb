/*
 * Keeps category tree nodes whose parent category id equals the given id, so filtering a list with
 * it yields the direct children of that one node.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCategoryParentIdFilterSpecification extends AbstractSpecification<ProductCategoryTree> {
	
	private final int mParentCategoryId;
	
	public  ProductCategoryParentIdFilterSpecification(int parentCategoryId){
		mParentCategoryId = parentCategoryId;
	}
	
	@Override
	public boolean isSatisfiedBy(ProductCategoryTree productCategory) {
		return productCategory.getParentCategoryId() == mParentCategoryId;
	}
}
