/*
 * Keeps document detail models whose product's category tree node has the given id, compared by
 * exact int equality.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductCategoryTreeIdSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final int _categoryTreeId;
	
	/**
	 * The parameter named categoryId is stored as the tree id.
	 */
	public DocumentDetailModelProductCategoryTreeIdSpecification(int categoryId) 
	{ 
		_categoryTreeId= categoryId;
	} 

	@Override 
	public boolean isSatisfiedBy(DocumentDetailModel model)  
	{  
		return model.getProduct().getCategoryTree().getCategoryId() == _categoryTreeId;
	} 
}
