/*
 * Keeps document detail models whose document detail flag matches the requested state; a null
 * value disables the filter.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelErrorPositionsSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final boolean isEmpty;
	
	private final boolean isError;
	
	public DocumentDetailModelErrorPositionsSpecification (String value) 
	{ 
		isEmpty = value == null;
		isError = isEmpty || value.compareTo("1") == 0;
	} 

	@Override
	public boolean isSatisfiedBy (DocumentDetailModel model)  
	{ 
		// Flagged means a non-null detail whose isFlag is true. Example: value "0" with no detail
		// gives false == false, so the model passes.
		return isEmpty || isError == (model.getDocumentDetail() != null && model.getDocumentDetail().isFlag());
	} 
}
