package ZallaTia.DataSource;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

/**
 * Dostarcza źródłu danych dane repozytorium o danym identyfikatorze (aplikacja:
 * DataSourceProvider).
 */
public interface IDataSourceProvider {
    /**
     * @param identity      repozytorium (typ listy)
     * @param sourceId      numer źródła w repozytorium
     * @param contextData   dane kontekstu (parametry zapytania), może być null
     * @param specification specyfikacja danych, może być null
     */
    IData getData(RepositoryIdentity identity, int sourceId, EntityData contextData, DataSpecification specification) throws Exception;
}
