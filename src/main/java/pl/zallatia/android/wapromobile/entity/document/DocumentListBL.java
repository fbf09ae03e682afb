/*
 * Decides whether a new document may be created by mapping the numeric type id to a DocumentType
 * and asking AccessDefinitionRepository for KDodawanie access, which can also write into msg.
 */
package pl.zallatia.android.wapromobile.entity.document;

import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;

public class DocumentListBL {
    public static boolean canCreateNewDocument(int documentTypeId, StringBuffer msg) throws Exception{
        AccessDefinitionRepository access = new AccessDefinitionRepository(null);
        return access.CheckAccessDefinition(DocumentType.getType(documentTypeId), AccessRange.KDodawanie, null, msg);
    }
}
