package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.opt.domain.shared.AbstractSpecification;

/**
 * Keeps category tree nodes whose parent id equals the given one, which are that node's direct
 * children.
 */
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
