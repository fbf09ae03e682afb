/*
 * Filters document detail models by the stock availability of their product, using a string flag.
 * A null flag disables the filter, and service products always pass.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductAvailableSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final boolean isEmpty;
	
	private final boolean isAvailable;
	
	public DocumentDetailModelProductAvailableSpecification (String value) 
	{ 
		isEmpty = value == null;
		// Only "1" selects the available branch, and any other non-null value such as "0" selects
		// unavailable products. When value is null this flag is true but never read.
		isAvailable = isEmpty || value.compareTo("1") == 0;
	} 

	@Override
	public boolean isSatisfiedBy (DocumentDetailModel model)  
	{ 
		boolean result = true;
		if (!isEmpty) {
			Product product = model.getProduct();
			boolean isService = product.isService();
			// Example: value "0" with an available non-service product gives false. Value "1"
			// keeps an unavailable product if the model already has a document detail.
			if (!isService)
				result = isAvailable 
					? product.isAvailable() || model.hasDocumentDetail()
					: !product.isAvailable();
		}
		return result;
	} 
}
