/*
 * Loads one target from the local database by joining dbo_Target with its template, profile and
 * algorithm tables, and turns the row into a Target entity. The constructor fetches the shared
 * connector for the configured database, and every query here uses that connector. find appends a
 * WHERE condition built from the identity's first key to SelectQuery, runs it, and passes the
 * first row to createEntity, which reads each column by its alias. modify writes nothing and
 * returns null.
 */
package pl.zallatia.android.wapromobile.repository.target;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class TargetRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Assigned once in the constructor; find runs its query through it.
     */
    private IDbConnector _connector = null;
    /**
     * Has no WHERE clause, because find appends one. The three percent columns are divided by
     * 100.0 in SQL, so a stored CurrentValueInPercent of 75 comes back as 0.75. The left outer
     * joins keep a target whose template, profile or algorithm row is missing; the joined names
     * then read as NULL columns.
     */
    private static final String SelectQuery =
            "SELECT T.TargetId" +
                    ", T.Name" +
                    ", T.Description" +
                    ", T.TargetTemplateId" +
                    ", TT.Name as TargetTemplateName" +
                    ", T.DateFrom" +
                    ", T.DateTo" +
                    ", T.TargetValue" +
                    ", T.CurrentValue" +
                    ", T.CurrentValueInPercent / 100.0 as CurrentValueInPercent" +
                    ", T.TimeInPercent / 100.0 as TimeInPercent" +
                    ", T.CurrentTimeInPercent / 100.0 as CurrentTimeInPercent" +
                    ", T.TargetStatus" +
                    ", TA.Name as AlgorithmName" +
                    ", TP.Name as ProfileName" +

                    " FROM dbo_Target T " +
                    " LEFT OUTER JOIN dbo_TargetTemplate TT ON TT.TargetTemplateId=T.TargetTemplateId" +
                    " LEFT OUTER JOIN dbo_TargetProfile TP ON TP.TargetProfileId=TT.TargetProfileId" +
                    " LEFT OUTER JOIN dbo_TargetAlgorithm TA ON TA.TargetAlgorithmId=TT.TargetAlgorithmId";

    public TargetRepository(RepositoryIdentity identity) throws LibraryException, Exception
    {
        super(identity);
        // Resolves the connector through the application context and
        // Configuration.getDatabaseName(), so the application instance must exist before this
        // repository is built.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        // An identity with no keys yields null without touching the database.
        Map<String, Object> keys = identity.getKeys();
        if (keys.size() == 0)
            return null;

        Iterator<Map.Entry<String, Object>> iterator = keys.entrySet().iterator();

        // Always true at this point, because the empty map has already returned.
        boolean isFirstKey = iterator.hasNext();
        String keyCondition = SelectQuery + " where ";

        // only the first key is used as the condition
        if (isFirstKey)
        {
            Map.Entry<String, Object> entry = iterator.next();
            // The key name is used as a column expression and the value is inlined after a cast to
            // Integer. For example, key "T.TargetId" with value 5 produces "... where
            // T.TargetId=5". A value that is not an Integer throws ClassCastException here.
            keyCondition += entry.getKey() + "=" + (Integer) entry.getValue();
        }

        Target target = null;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        // Left empty, because the key value is already written into the query text.
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        dbExecuteSingleQuery.setQueryTemplate(keyCondition);
        dbExecuteSingleQuery.setParameterList(params);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        // Reads only the first row, so a key that matches several targets still returns one
        // entity. With no rows the method returns null.
        if (reader.nextResult())
        {
            target = createEntity(reader);
        }
        reader.close();

        return target;
    }

    /**
     * Looks up every column by the alias used in SelectQuery, so renaming an alias there breaks
     * this lookup. Only DateFrom and DateTo are checked with isDBNull before they are read.
     */
    private Target createEntity(IDataReader reader) throws Exception
    {
        int targetIdOrdinal = reader.getOrdinal("TargetId");
        int nameOrdinal = reader.getOrdinal("Name");
        int descriptionOrdinal = reader.getOrdinal("Description");
        int targetTemplateIdOrdinal = reader.getOrdinal("TargetTemplateId");
        int targetTemplateNameOrdinal = reader.getOrdinal("TargetTemplateName");
        int dateFromOrdinal = reader.getOrdinal("DateFrom");
        int dateToOrdinal = reader.getOrdinal("DateTo");
        int targetValueOrdinal = reader.getOrdinal("TargetValue");
        int currentValueOrdinal = reader.getOrdinal("CurrentValue");
        int currentValueInPercentOrdinal = reader.getOrdinal("CurrentValueInPercent");
        int timeInPercentOrdinal = reader.getOrdinal("TimeInPercent");
        int currentTimeInPercentOrdinal = reader.getOrdinal("CurrentTimeInPercent");
        int targetStatusOrdinal = reader.getOrdinal("TargetStatus");

        Integer targetId = reader.getInt32(targetIdOrdinal);
        String name = reader.getString(nameOrdinal);
        String description = reader.getString(descriptionOrdinal);
        Integer targetTemplateId = reader.getInt32(targetTemplateIdOrdinal);
        String targetTemplateName = reader.getString(targetTemplateNameOrdinal);
        Date dateFrom = reader.isDBNull(dateFromOrdinal) ? null : reader.getDateTime(dateFromOrdinal);
        Date dateTo = reader.isDBNull(dateToOrdinal) ? null : reader.getDateTime(dateToOrdinal);
        BigDecimal targetValue = reader.getReal(targetValueOrdinal);
        BigDecimal currentValue = reader.getReal(currentValueOrdinal);
        BigDecimal currentValueInPercent = reader.getReal(currentValueInPercentOrdinal);
        BigDecimal timeInPercent = reader.getReal(timeInPercentOrdinal);
        BigDecimal currentTimeInPercent = reader.getReal(currentTimeInPercentOrdinal);
        Integer targetStatus = reader.getInt32(targetStatusOrdinal);

        Target entity = new Target(
                targetId,
                name,
                description,
                targetTemplateId,
                targetTemplateName,
                dateFrom,
                dateTo,
                targetValue,
                currentValue,
                currentValueInPercent,
                timeInPercent,
                currentTimeInPercent,
                targetStatus
        );
        // Profile and algorithm names come from the joined tables and are set after construction,
        // because the constructor does not take them.
        int index12 = reader.getOrdinal("ProfileName");
        String profileName = reader.getString(index12);
        entity.setProfileName(profileName);
        int index13 = reader.getOrdinal("AlgorithmName");
        String algorithmName = reader.getString(index13);
        entity.setAlgorithmName(algorithmName);
        // Marks the entity as matching the row just read.
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    /**
     * Performs no write and always returns null.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        return null;
    }
}
