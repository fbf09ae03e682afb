package pl.zallatia.android.wapromobile.activity.document;

import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;

/**
 * Czy operator może wystawić nowy dokument danego typu (prawo dodawania z definicji dostępu).
 * Przy odmowie komunikat repozytorium trafia do msg.
 */
public class DocumentAccess {

    public static boolean canCreateNewDocument(int documentTypeId, StringBuffer msg) throws Exception {
        return new AccessDefinitionRepository(null).CheckAccessDefinition(DocumentType.getType(documentTypeId),
                AccessRange.KDodawanie, AccessMsg.KAccessMsgShow, msg);
    }
}
