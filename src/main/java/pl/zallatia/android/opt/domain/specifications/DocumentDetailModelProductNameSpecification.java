/*
 * Keeps document detail models whose product name matches the pattern per
 * StringUtils.containsIgnoreCase.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;

public class DocumentDetailModelProductNameSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final String pattern;
	
	private final boolean isEmpty;
	
	public DocumentDetailModelProductNameSpecification(String pattern) 
	{ 
		this.pattern = pattern;
		
		// Computed once here, so an empty pattern skips the lookup and keeps every model; a null
		// pattern throws NullPointerException.
		isEmpty = pattern.length() == 0;
	} 

	@Override 
	public boolean isSatisfiedBy(DocumentDetailModel model)  
	{  
		return isEmpty ? true : StringUtils.containsIgnoreCase(model.getProduct().getName(), pattern);
	} 
}
