/*
 * Reads visit-kind rows from the local database and turns each into a RouteKind marked Unchanged.
 * The constructor gets the connector once from the application's database manager. getEntityList
 * builds a filtered query ordered by id, and find reuses it to take the first row. Nothing is ever
 * written back.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Słownik rodzajów wizyt (dbo_RouteKind).
 */
public class RouteKindRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * getEntityList appends " order by RouteKindId" to whatever bindParameters makes of this text,
     * so no ordering belongs here.
     */
    private static final String SelectQuery = "select RouteKindId, RouteKindItr, RouteName, RouteNameButton from dbo_RouteKind";

    private final IDbConnector _connector;

    public RouteKindRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private RouteKind createEntity(IDataReader reader) {
        int routeKindIdOrdinal = reader.getOrdinal("RouteKindId");
        int routeKindItrOrdinal = reader.getOrdinal("RouteKindItr");
        int routeNameOrdinal = reader.getOrdinal("RouteName");
        int routeNameButtonOrdinal = reader.getOrdinal("RouteNameButton");

        // Every column may be null, and a null stays null rather than becoming 0 or an empty
        // string.
        Integer routeKindId = reader.isDBNull(routeKindIdOrdinal) ? null : reader.getInt32(routeKindIdOrdinal);
        String routeKindItr = reader.isDBNull(routeKindItrOrdinal) ? null : reader.getString(routeKindItrOrdinal);
        String routeName = reader.isDBNull(routeNameOrdinal) ? null : reader.getString(routeNameOrdinal);
        String routeNameButton = reader.isDBNull(routeNameButtonOrdinal) ? null : reader.getString(routeNameButtonOrdinal);

        RouteKind entity = new RouteKind(routeKindId, routeKindItr, routeName, routeNameButton);
        // Marked Unchanged so that a row read straight from the database carries no pending
        // change.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // With several matches the lowest RouteKindId wins, because the list is ordered by it; no
        // match gives null.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        // bindParameters fills this list while shaping the query text, so the list must exist
        // before that call and is set on the query after it.
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by RouteKindId");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // Each true from nextResult moves to the next row, and createEntity reads that current
        // row.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Writes nothing and returns null for every entity and state.
        return null;
    }
}
