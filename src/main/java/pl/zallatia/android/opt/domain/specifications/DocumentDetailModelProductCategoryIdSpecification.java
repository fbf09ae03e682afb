/*
 * Keeps document detail models whose product category id equals the fixed id. There is no disabled
 * state, so every model needs a product with a non-null category.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductCategoryIdSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final int _categoryId;
	
	public DocumentDetailModelProductCategoryIdSpecification(int categoryId) 
	{ 
		_categoryId= categoryId;
	} 

	@Override 
	public boolean isSatisfiedBy(DocumentDetailModel model)  
	{  
		return model.getProduct().getCategory().getCategoryId() == _categoryId;
	} 
}
