/*
 * Gives the pool a fresh DocumentDetailModel whenever it has no freed instance to hand out.
 */
package pl.zallatia.android.opt.domain.pool;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.Pool;

public class DocumentDetailModelPoolFactory implements Pool.PoolObjectFactory<DocumentDetailModel> {
    @Override
    public DocumentDetailModel createObject() {
        return new DocumentDetailModel();
    }
}
