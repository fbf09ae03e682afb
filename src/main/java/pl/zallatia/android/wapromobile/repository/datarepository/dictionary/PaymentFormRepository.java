/*
 * Reads payment forms from dbo_PaymentForm as PaymentForm entities carrying a name, receivable and
 * liability terms and an Active value. getEntityList binds the identity into the select and maps
 * each row through createEntity; find returns its first element and getEntityCollection indexes
 * all of them by payment form id. modify returns null, so nothing is written back.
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

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Słownik form płatności (dbo_PaymentForm).
 */
public class PaymentFormRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables, TermLiabilities, Active from dbo_PaymentForm";

    private final IDbConnector _connector;

    public PaymentFormRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Every column, the id included, may be NULL and then maps to null; Active is read as an
     * integer, not a boolean, and each entity starts Unchanged.
     */
    private PaymentForm createEntity(IDataReader reader) {
        int paymentFormIdOrdinal = reader.getOrdinal("PaymentFormId");
        int nameOrdinal = reader.getOrdinal("Name");
        int termReceivablesOrdinal = reader.getOrdinal("TermReceivables");
        int termLiabilitiesOrdinal = reader.getOrdinal("TermLiabilities");
        int activeOrdinal = reader.getOrdinal("Active");

        Integer paymentFormId = reader.isDBNull(paymentFormIdOrdinal) ? null : reader.getInt32(paymentFormIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        Integer termReceivables = reader.isDBNull(termReceivablesOrdinal) ? null : reader.getInt32(termReceivablesOrdinal);
        Integer termLiabilities = reader.isDBNull(termLiabilitiesOrdinal) ? null : reader.getInt32(termLiabilitiesOrdinal);
        Integer active = reader.isDBNull(activeOrdinal) ? null : reader.getInt32(activeOrdinal);

        PaymentForm entity = new PaymentForm(paymentFormId, nameValue, termReceivables, termLiabilities, active);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // First matching payment form, or null for an empty result.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // bindParameters receives the empty parameters list along with the identity, and the same
        // list is then set on the query so its additions are bound.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // The loop ends when nextResult returns false; with no rows the method returns an empty
        // list, not null.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> collection = new SparseArray<>();
        // Loaded with a null identity and keyed by getPaymentFormId; a duplicate id keeps the row
        // read later.
        for (IEntityElement entity : getEntityList(null))
            collection.put(((PaymentForm) entity).getPaymentFormId(), entity);
        return collection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // Returns null whatever the state, so an edited payment form is never saved and the caller
        // gets no entity back.
        return null;
    }
}
