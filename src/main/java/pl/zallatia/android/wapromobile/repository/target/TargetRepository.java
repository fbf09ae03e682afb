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
    private IDbConnector _connector = null;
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
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception
    {
        Map<String, Object> keys = identity.getKeys();
        if (keys.size() == 0)
            return null;

        Iterator<Map.Entry<String, Object>> iterator = keys.entrySet().iterator();

        boolean isFirstKey = iterator.hasNext();
        String keyCondition = SelectQuery + " where ";

        // only the first key is used as the condition
        if (isFirstKey)
        {
            Map.Entry<String, Object> entry = iterator.next();
            keyCondition += entry.getKey() + "=" + (Integer) entry.getValue();
        }

        Target target = null;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        dbExecuteSingleQuery.setQueryTemplate(keyCondition);
        dbExecuteSingleQuery.setParameterList(params);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        if (reader.nextResult())
        {
            target = createEntity(reader);
        }
        reader.close();

        return target;
    }

    private Target createEntity(IDataReader reader) throws Exception
    {
        int ordinal = reader.getOrdinal("TargetId");
        int ordinal1 = reader.getOrdinal("Name");
        int ordinal2 = reader.getOrdinal("Description");
        int ordinal3 = reader.getOrdinal("TargetTemplateId");
        int ordinal4 = reader.getOrdinal("TargetTemplateName");
        int ordinal5 = reader.getOrdinal("DateFrom");
        int ordinal6 = reader.getOrdinal("DateTo");
        int ordinal7 = reader.getOrdinal("TargetValue");
        int ordinal8 = reader.getOrdinal("CurrentValue");
        int ordinal9 = reader.getOrdinal("CurrentValueInPercent");
        int ordinal10 = reader.getOrdinal("TimeInPercent");
        int ordinal11 = reader.getOrdinal("CurrentTimeInPercent");
        int ordinal12 = reader.getOrdinal("TargetStatus");

        Integer targetId = reader.getInt32(ordinal);
        String name = reader.getString(ordinal1);
        String description = reader.getString(ordinal2);
        Integer targetTemplateId = reader.getInt32(ordinal3);
        String targetTemplateName = reader.getString(ordinal4);
        Date dateFrom = reader.isDBNull(ordinal5) ? null : reader.getDateTime(ordinal5);
        Date dateTo = reader.isDBNull(ordinal6) ? null : reader.getDateTime(ordinal6);
        BigDecimal targetValue = reader.getReal(ordinal7);
        BigDecimal currentValue = reader.getReal(ordinal8);
        BigDecimal currentValueInPercent = reader.getReal(ordinal9);
        BigDecimal timeInPercent = reader.getReal(ordinal10);
        BigDecimal currentTimeInPercent = reader.getReal(ordinal11);
        Integer targetStatus = reader.getInt32(ordinal12);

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
        int index12 = reader.getOrdinal("ProfileName");
        String profileName = reader.getString(index12);
        entity.setProfileName(profileName);
        int index13 = reader.getOrdinal("AlgorithmName");
        String algorithmName = reader.getString(index13);
        entity.setAlgorithmName(algorithmName);
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        return null;
    }
}
