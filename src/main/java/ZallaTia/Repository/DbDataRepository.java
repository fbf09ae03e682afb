/*
 * Base for list repositories that build an IData result from a client request, entity data and a
 * data specification. One overload also takes sort and filter managers. Subclasses implement both
 * overloads, and this class only stores the repository identity.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

/**
 * Repozytorium danych listy: zwraca dane (tabelę) dla danych kontekstu.
 */
public abstract class DbDataRepository {
    /**
     * Null until setIdentity is called; nothing here checks or defaults it.
     */
    private RepositoryIdentity _identity;

    public RepositoryIdentity getIdentity() {
        return _identity;
    }

    public void setIdentity(RepositoryIdentity identity) {
        _identity = identity;
    }

    public abstract IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception;

    public abstract IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
                                  SortManager sortManager, FilterManager filterManager) throws Exception;
}
