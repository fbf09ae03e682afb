package ZallaTia.Repository;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;

/**
 * Repozytorium encji: odczyt po identyfikatorze i zapis.
 */
public interface IEntityRepository<T extends EntityElement> {
    T find(EntityIdentity identity) throws Exception;

    T modify(T entity) throws Exception;
}
