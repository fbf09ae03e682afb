/*
 * Reads currency data from the dbo_Currency table through a database connector that the
 * constructor takes from the application's DataBaseManager. createEntity turns one reader row (id,
 * symbol, rate) into a Currency marked Unchanged, and getRate runs a parameterised query for one
 * symbol's rate. find and modify return null without touching the database.
 */
package pl.zallatia.android.wapromobile.repository.currency;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class CurrencyRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Set once in the constructor; getRate runs its query through this connector.
     */
    private IDbConnector _connector = null;

    /**
     * Public and unfiltered, so running it as-is yields every currency row.
     */
    public static final String SelectQuery = "SELECT CurrencyId, Symbol, Rate " +
            "FROM dbo_Currency";
    private static final String SelectRateForSymQuery = "select Rate " +
            "from dbo_Currency " +
            "where Symbol = @Symbol ";

    /*
    * Tworzy obiekt dodający logikę dla repozytorium walut
    * */
    public CurrencyRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        // Resolved after the base constructor runs, from the database whose name Configuration
        // supplies.
        _connector =
                DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                        .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /*
     * Tworzy obiekt encji na podstawie odczytu rekordu z bazy danych
     * */
    private Currency createEntity(IDataReader reader)
    {
        // Only Symbol is checked for NULL, so a missing symbol becomes null; CurrencyId and Rate
        // are read directly.
        int currSymOrdinal = reader.getOrdinal("Symbol");

        Integer currencyId = reader.getInt32(reader.getOrdinal("CurrencyId"));

        String symbol = null;
        if (!reader.isDBNull(currSymOrdinal))
            symbol = reader.getString(currSymOrdinal);

        BigDecimal rate = reader.getReal(reader.getOrdinal("Rate"));

        Currency result = new Currency(currencyId, symbol, rate);
        // Teraz encja na pewno nie została zmodyfikowana
        result.setState(EntityState.Unchanged);
        return result;
    }

    public String getRate(String currSym) throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectRateForSymQuery);

        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@Symbol", DbType.Text, currSym));
        query.setParameterList(paramList);
        IDataReader dataReader = _connector.executeReader(query);

        // Only the first matching row is read; with no match the method returns null, and with
        // duplicate symbols the first row returned wins.
        boolean selected = dataReader.nextResult();
        String result = null;
        if (selected)
        {
            // Column 0 is the only selected column, Rate, read here as a string.
            result = dataReader.getString(0);
        }

        dataReader.close();
        return result;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        return null;
    }
}
