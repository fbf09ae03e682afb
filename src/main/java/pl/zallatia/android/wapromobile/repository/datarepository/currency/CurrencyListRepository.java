/*
 * Produces the full currency list, ordered by CurrencyId, for callers that need every currency
 * with its rate. It reuses the select text of CurrencyRepository, so that text must expose
 * CurrencyId, Symbol and Rate. It must also end where an order by can follow. No filter or
 * parameters are applied.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.currency;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.repository.currency.CurrencyRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Lista walut z kursami (dbo_Currency) dla dokumentów w walucie.
 */
public class CurrencyListRepository extends BaseDbEntityRepository<EntityElement> {

    private final IDbConnector _connector;

    public CurrencyListRepository(RepositoryIdentity identity) throws Exception {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    public List<Currency> getCurrencyList() throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // Because the ordering is appended directly, the shared select must not already end with
        // its own order by or another trailing clause.
        query.setQueryTemplate(CurrencyRepository.SelectQuery + " order by CurrencyId");
        List<Currency> currencies = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // The Symbol and Rate ordinals are looked up once before the loop, while the CurrencyId
        // ordinal is looked up again on each row.
        int symbolOrdinal = reader.getOrdinal("Symbol");
        int rateOrdinal = reader.getOrdinal("Rate");
        while (reader.nextResult()) {
            // Symbol and Rate become null when the database holds null, while CurrencyId is read
            // directly without a null check.
            Currency currency = new Currency(reader.getInt32(reader.getOrdinal("CurrencyId")),
                    reader.isDBNull(symbolOrdinal) ? null : reader.getString(symbolOrdinal),
                    reader.isDBNull(rateOrdinal) ? null : reader.getReal(rateOrdinal));
            // Each currency is marked Unchanged because it was just read from the table.
            currency.setState(EntityState.Unchanged);
            currencies.add(currency);
        }
        reader.close();
        return currencies;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
