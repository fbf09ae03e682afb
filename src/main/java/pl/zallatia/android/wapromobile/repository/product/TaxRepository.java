/*
 * Loads VAT rate rows from dbo_Tax through the application's database connector and turns each row
 * into a Tax entity marked Unchanged. getEntityList builds a parameterised select ordered by Sort,
 * maps every row through createEntity and closes the reader. find and getValueById both narrow
 * that list to its first element. The connector is resolved once in the constructor and reused by
 * every read of the instance.
 */
package pl.zallatia.android.wapromobile.repository.product;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.product.Tax;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Słownik stawek VAT (dbo_Tax).
 */
public class TaxRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Base column list only: getEntityList passes it through bindParameters and appends the
     * ordering afterwards, so any condition that binding adds must come before "order by Sort".
     */
    private static final String SelectQuery = "select TaxId, VatCodeId, Name, Rate, Active, Sort from dbo_Tax";

    private final IDbConnector _connector;

    public TaxRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        // Taken from the application-wide DataBaseManager for the configured database name, so all
        // queries of this repository instance go through this one connector.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private Tax createEntity(IDataReader reader) {
        // Columns are located by name rather than position, so the select list can be reordered
        // without touching this method.
        int taxIdOrdinal = reader.getOrdinal("TaxId");
        int vatCodeIdOrdinal = reader.getOrdinal("VatCodeId");
        int nameOrdinal = reader.getOrdinal("Name");
        int rateOrdinal = reader.getOrdinal("Rate");
        int activeOrdinal = reader.getOrdinal("Active");
        int sortOrdinal = reader.getOrdinal("Sort");

        // Each nullable column keeps a database NULL as Java null instead of a zero or empty
        // default, so a missing Rate stays distinguishable from a zero rate.
        Integer taxId = reader.isDBNull(taxIdOrdinal) ? null : reader.getInt32(taxIdOrdinal);
        String vatCodeId = reader.isDBNull(vatCodeIdOrdinal) ? null : reader.getString(vatCodeIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        BigDecimal rate = reader.isDBNull(rateOrdinal) ? null : reader.getReal(rateOrdinal);
        Integer active = reader.isDBNull(activeOrdinal) ? null : reader.getInt32(activeOrdinal);
        Integer sort = reader.isDBNull(sortOrdinal) ? null : reader.getInt32(sortOrdinal);

        Tax entity = new Tax(taxId, vatCodeId, nameValue, rate, active, sort);
        // Marked Unchanged because its values come straight from the stored row.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // When the identity matches several rows, the first in Sort order wins; when none match,
        // the result is null.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // bindParameters receives the empty parameters list, and that same list instance is then
        // attached to the query below.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Sort");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // Each nextResult call advances to the next row; with no matching rows the loop body never
        // runs and an empty list is returned.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    /**
     * Stawka podatku o podanym identyfikatorze albo null, gdy jej nie ma.
     */
    public BigDecimal getValueById(Integer taxId) throws Exception {
        Tax tax = (Tax) find(new EntityIdentity("TaxId", taxId));
        // Null comes back both when no row has this TaxId and when the matching row's Rate is
        // NULL, so callers cannot tell the two cases apart.
        return tax == null ? null : tax.getRate();
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
