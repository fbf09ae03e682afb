/*
 * Filters document detail models by whether they count as selected: "1" keeps the selected ones,
 * other non-null values keep the rest, and null keeps all.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelSelectedPositionsSpecification extends AbstractSpecification<DocumentDetailModel> { 
	
	private final boolean isEmpty;
	
	private final boolean isSelected;
	
	public DocumentDetailModelSelectedPositionsSpecification (String value) 
	{ 
		isEmpty = value == null;
		isSelected = isEmpty || value.compareTo("1") == 0;
	} 

	@Override
	public boolean isSatisfiedBy (DocumentDetailModel model)  
	{ 
		// Selected means a detail exists with a non-null quantity that is nonzero or has an
		// attribute value. Checking quantity for null first keeps signum from being called on
		// null. Example: quantity zero without an attribute value counts as unselected.
		return isEmpty || isSelected == (model.hasDocumentDetail()
				&& (model.getDocumentDetail().getQuantity() != null && (model.getDocumentDetail().getQuantity().signum() != 0 || model.getDocumentDetail().hasAttributeValue())));
	} 
}
