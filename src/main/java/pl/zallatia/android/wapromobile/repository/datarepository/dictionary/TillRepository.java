package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Till;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Reads cash registers from dbo_Till and resolves the register assigned to a user. modify writes
 * nothing.
 */
public class TillRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "SELECT TillId, Name, Symbol FROM dbo_Till";

    private IDbConnector _connector = null;

    public TillRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }


    // <summary>
    //     Metoda służy do pobrania z bazy danych informacji o kasie na podstawie zdefiniowanego identyfikatora.
    // </summary>
    // <param name="identity">
    //     Identyfikator kasy.
    // </param>
    // <returns>
    //     W przypadku, gdy obiekt zostanie odnaleziony zostanie zwrócony, w przeciwnym razie null.
    // </returns>
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {

        DbExecuteSingleQuery command = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramterList = new ArrayList<DbParameter>();

        command.setQueryTemplate(bindParameters(SelectQuery, identity, paramterList));
        command.setParameterList(paramterList);

        IDataReader result = _connector.executeReader(command);

        EntityElement entityElement = null;

        if (result.nextResult()) {

            entityElement = createEntity(result);
            // The entity has just been read from the database, so it is marked Unchanged and is
            // not treated as new or modified.
            entityElement.setState(EntityState.Unchanged);
        }

        result.close();

        return entityElement;
    }

    // <summary>
    //     Metoda na podstawie odczytanych danych z IDataReader tworzy enzytę Till
    // </summary>
    // <param name="reader">
    //     Reader z danymi.
    // </param>
    // <returns>
    //     Obiekt encji Till.
    // </returns>
    private Till createEntity(IDataReader reader) {
        Till entity = null;

        // Columns are looked up by name, so every query passed to createEntity must return TillId,
        // Name and Symbol.
        int tillId_Idx = reader.getOrdinal("TillId");
        int name_Idx = reader.getOrdinal("Name");
        int symbol_Idx = reader.getOrdinal("Symbol");

        Integer tillId = reader.getInt32(tillId_Idx);
        String name = reader.getString(name_Idx);
        String symbol = reader.getString(symbol_Idx);

        entity = new Till(tillId, name, symbol);
        return entity;
    }


    // <summary>
    //     Metoda na podstawie id uzytkownika zwraca jego przypisana kase.
    // </summary>
    // <param name="userId">
    //     Id uzytkownika.
    // </param>
    // <returns>
    //     zwraca Id przypisanej uzytkownikowi kasy.
    // </returns>
    public int getTillIdForUser(Integer userId) throws LibraryException {

        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        // The name @UserId must match the placeholder in queryTill.
        parameterList.add(createParameter("@UserId", DbType.Integer, userId));

        DbExecuteSingleQuery executeSingleQuery = new DbExecuteSingleQuery();
        executeSingleQuery.setParameterList(parameterList);
        // User is bracketed because it is a reserved word. Because the WHERE filters on u.UserId,
        // tills with no matching user are dropped. This leaves only the tills of the user's
        // company. With no ORDER BY, the row taken when a company has several tills is not
        // specified.
        String queryTill = "select t.TillId as TillId from Till t left join [User] u on t.CompanyId = u.CompanyId where u.UserId = @UserId";
        executeSingleQuery.setQueryTemplate(queryTill);
        IDataReader resultReader = _connector.executeReader(executeSingleQuery);
        int index;
        // 0 is returned when the user has no till. Callers cannot tell this apart from a till
        // whose id is 0.
        int tillId = 0;
        if (resultReader.nextResult()) {

            index = resultReader.getOrdinal("TillId");
            tillId = resultReader.getInt32(index);
        }

        resultReader.close();
        return tillId;
    }

    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        return null;
    }


}
