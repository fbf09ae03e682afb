/*
 * Reports whether the local database still has no users, by counting rows in dbo_User once per
 * find call. The identity passed to find is ignored. The scalar count becomes a single
 * DatabaseInfo flag that is true when the count is missing or zero.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Informacja o bazie: baza jest pusta, dopóki nie ma w niej użytkownika (przychodzi z pierwszą
 * replikacją albo z danymi demonstracyjnymi).
 */
public class DatabaseInfoRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectUserCountQuery = "select count(*) from dbo_User";

    private final IDbConnector _connector;

    public DatabaseInfoRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // The connector is looked up once, from the application context and the configured
        // database name, and is reused by every find call on this instance.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectUserCountQuery);
        Object count = _connector.executeScalar(query);
        // Whatever numeric type the scalar comes back as, it is read through Number: a null or 0
        // gives true (empty database), and 3 gives false.
        return new DatabaseInfo(count == null || ((Number) count).intValue() == 0);
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
