/*
 * Filters document detail models by whether their product has an active promotion, using a string
 * flag. "1" keeps promoted products, and any other non-null value keeps the rest.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelActivePromotionSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final boolean isEmpty;
	
	private final boolean isActivePromotion;
	
	public DocumentDetailModelActivePromotionSpecification (String value) 
	{ 
		isEmpty = value == null;
		isActivePromotion = !isEmpty && value.compareTo("1") == 0;
	} 

	@Override 
	public boolean isSatisfiedBy (DocumentDetailModel model)  
	{ 
		// This default is overwritten on every path below.
		boolean result = true;
		
		// A null flag rejects every model, unlike the availability and error filters, where null
		// keeps all.
		if (isEmpty)
			result = false;
		else {
			Product product = model.getProduct();
			if(isActivePromotion) {
				result = product.isActivePromotion();
			}
			else {
				// value other than "1"
				result = product.isActivePromotion() == true ? false : true;
			}
		}

		return result;
	} 
}
