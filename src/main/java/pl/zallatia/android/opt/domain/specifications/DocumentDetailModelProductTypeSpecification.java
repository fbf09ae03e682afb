/*
 * Keeps document detail models whose product type equals the given value; a null value keeps all.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductTypeSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final int productType;
	
	private final boolean isEmpty;
	
	public DocumentDetailModelProductTypeSpecification (Integer value) 
	{ 
		// The fallback constant is stored only when value is null, and isSatisfiedBy never
		// compares against it because isEmpty short-circuits first.
		productType = value != null ? value : -2147483488;
		isEmpty = value == null;
	} 

	@Override
	public boolean isSatisfiedBy (DocumentDetailModel model)  
	{ 
		return isEmpty || model.getProduct().getProductType() == productType;
	} 
}
