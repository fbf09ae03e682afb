/*
 * Filters document detail models against a DocumentModel given at construction, keeping only those
 * it does not already contain.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelExistsDetailSpecification extends AbstractSpecification<DocumentDetailModel> {
	
	private final DocumentModel documentModel; 
	
	public DocumentDetailModelExistsDetailSpecification(DocumentModel documentModel){
		this.documentModel = documentModel;
	}
	
	@Override
	public boolean isSatisfiedBy(DocumentDetailModel model) {
		// Negated, so a detail that existsDocumentDetail reports as present fails.
		return !documentModel.existsDocumentDetail(model);
	}
}
