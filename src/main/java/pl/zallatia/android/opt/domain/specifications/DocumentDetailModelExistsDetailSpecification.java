/*
 * Accepts document details that have a product and are not already present in the given document
 * model.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelExistsDetailSpecification extends AbstractSpecification<DocumentDetailModel>
{
    private final DocumentModel documentModel;

    public DocumentDetailModelExistsDetailSpecification(DocumentModel documentModel)
    {
        this.documentModel = documentModel;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel entity)
    {

        // A detail without a product is rejected before the document is queried.
        if (entity.getProduct() == null)
        {
            return false;
        }

        // True only when the document reports that this detail does not already exist.
        return !this.documentModel.existsDocumentDetail(entity);
    }
}
