/*
 * Reads application users from the local user table and builds User entities marked Unchanged. All
 * row reading goes through read, which runs a query template with its parameters and maps every
 * row with createEntity. find, findFirst and getEntityList differ only in the query text they
 * pass, and getEntityCollection re-indexes the full list by user id. A separate scalar query
 * returns a user's licence count, and modify writes nothing.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Repozytorium użytkowników (dbo_User). Użytkownicy przychodzą z replikacji, więc nie są zapisywani.
 */
public class UserRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select UserId, Name, Login, Password, IsAdmin, SystemId, GlobalAutoincrement, ReportWarehouseId, ITextLicences from dbo_User";
    /**
     * Ordering by UserId with limit 1 makes findFirst return the user with the smallest id.
     */
    private static final String SelectFirstQuery = SelectQuery + " order by UserId limit 1";
    /**
     * ifnull turns a stored null into 0; a userId with no row returns no value at all, which
     * getITextLicence handles.
     */
    private static final String SelectITextLicenceQuery = "select ifnull(ITextLicences, 0) from dbo_User where UserId = @UserId";

    private final IDbConnector _connector;

    public UserRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private User createEntity(IDataReader reader) {
        int isAdminOrdinal = reader.getOrdinal("IsAdmin");
        int globalAutoincrementOrdinal = reader.getOrdinal("GlobalAutoincrement");
        int reportWarehouseIdOrdinal = reader.getOrdinal("ReportWarehouseId");
        int iTextLicencesOrdinal = reader.getOrdinal("ITextLicences");

        // UserId, Name, Login, Password and SystemId are read without a null check. The optional
        // IsAdmin, GlobalAutoincrement and ReportWarehouseId pass null to the constructor when the
        // column is null.
        User user = new User(reader.getInt32(reader.getOrdinal("UserId")),
                reader.getString(reader.getOrdinal("Name")),
                reader.getString(reader.getOrdinal("Login")),
                reader.getString(reader.getOrdinal("Password")),
                reader.isDBNull(isAdminOrdinal) ? null : reader.getBoolean(isAdminOrdinal),
                reader.getString(reader.getOrdinal("SystemId")),
                reader.isDBNull(globalAutoincrementOrdinal) ? null : reader.getInt32(globalAutoincrementOrdinal),
                reader.isDBNull(reportWarehouseIdOrdinal) ? null : reader.getInt32(reportWarehouseIdOrdinal));
        // ITextLicences is set only when present, so a null column leaves whatever value User
        // starts with.
        if (!reader.isDBNull(iTextLicencesOrdinal))
            user.setITextLicences(reader.getInt32(iTextLicencesOrdinal));
        user.setState(EntityState.Unchanged);
        return user;
    }

    /**
     * Shared by every list-returning method. The caller supplies the final query text and its
     * already bound parameters, and the result holds one User per row in the order the database
     * returns them.
     */
    private List<IEntityElement> read(String queryTemplate, List<DbParameter> parameters) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.setParameterList(parameters);
        List<IEntityElement> users = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        while (reader.nextResult())
            users.add(createEntity(reader));
        reader.close();
        return users;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        // No order clause is added, so with several matches the row that comes first depends on
        // the database.
        List<IEntityElement> users = read(bindParameters(SelectQuery, identity, parameters), parameters);
        return users.isEmpty() ? null : (EntityElement) users.get(0);
    }

    /**
     * Pierwszy użytkownik bazy (najmniejszy UserId) albo null, gdy tabela jest pusta.
     */
    public EntityElement findFirst() throws Exception {
        // An empty parameter list is passed because SelectFirstQuery has no placeholders.
        List<IEntityElement> users = read(SelectFirstQuery, new ArrayList<DbParameter>());
        return users.isEmpty() ? null : (EntityElement) users.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        return read(bindParameters(SelectQuery, identity, parameters), parameters);
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> users = new SparseArray<>();
        // A null identity is passed to fetch the users. SparseArray.put replaces an earlier entry,
        // so two rows with the same UserId would leave only the later one.
        for (IEntityElement user : getEntityList(null))
            users.put(((User) user).getUserId(), user);
        return users;
    }

    /**
     * Liczba licencji iText użytkownika (0, gdy brak).
     */
    public int getITextLicence(int userId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectITextLicenceQuery);
        List<DbParameter> parameters = new ArrayList<>();
        // The parameter name must match the @UserId placeholder in SelectITextLicenceQuery
        // exactly.
        parameters.add(createParameter("@UserId", DbType.Integer, userId));
        query.setParameterList(parameters);
        Object result = _connector.executeScalar(query);
        // The result is read as a Number, so any numeric column type works, and a null result, as
        // for an unknown userId, becomes 0. Example: a stored 3 returns 3, and a stored null
        // returns 0 through ifnull.
        return result == null ? 0 : ((Number) result).intValue();
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Users are never stored from here; every call returns null.
        return null;
    }
}
