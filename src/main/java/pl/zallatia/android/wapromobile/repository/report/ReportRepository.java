/*
 * Reads server-prepared reports, together with their value rows, into Report entities that hold
 * their ReportValues as details. getEntityList runs the report select and builds one Report per
 * row through createEntity. createEntity immediately runs loadValues for that report's id, so a
 * list of n reports costs n+1 queries. find returns the first report of that list, and every
 * entity built here is marked Unchanged. The connector is taken once, at construction, from the
 * configured application database and is reused by every query.
 */
package pl.zallatia.android.wapromobile.repository.report;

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
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import ZallaTia.Data.DbType;
import pl.zallatia.android.wapromobile.entity.report.ReportValues;

/**
 * Raporty przygotowane przez serwer (dbo_Report) z wartościami (dbo_ReportValues).
 */
public class ReportRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Base select with no filter or ordering; getEntityList appends the identity filter and then
     * sorts by Name.
     */
    private static final String SelectQuery = "select ReportId, Name, NameValue1, NameValue2, TypeValue1, TypeValue2, DateFrom, DateTo, Status from dbo_Report";
    /**
     * Value rows of one report, sorted by Name; ReportId is not read back because loadValues
     * already knows it.
     */
    private static final String SelectValuesQuery = "select ReportId, ResourceId, Name, Value1, Value2 from dbo_ReportValues where ReportId = @ReportId order by Name";

    private final IDbConnector _connector;

    public ReportRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Column positions are looked up by name on each row. Each nullable column maps to null rather
     * than a default, so a report with no Status gets a null status, not zero.
     */
    private Report createEntity(IDataReader reader) throws Exception {
        int reportIdOrdinal = reader.getOrdinal("ReportId");
        int nameOrdinal = reader.getOrdinal("Name");
        int nameValue1Ordinal = reader.getOrdinal("NameValue1");
        int nameValue2Ordinal = reader.getOrdinal("NameValue2");
        int typeValue1Ordinal = reader.getOrdinal("TypeValue1");
        int typeValue2Ordinal = reader.getOrdinal("TypeValue2");
        int dateFromOrdinal = reader.getOrdinal("DateFrom");
        int dateToOrdinal = reader.getOrdinal("DateTo");
        int statusOrdinal = reader.getOrdinal("Status");

        Integer reportId = reader.isDBNull(reportIdOrdinal) ? null : reader.getInt32(reportIdOrdinal);
        String nameValue = reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal);
        String nameValue1 = reader.isDBNull(nameValue1Ordinal) ? null : reader.getString(nameValue1Ordinal);
        String nameValue2 = reader.isDBNull(nameValue2Ordinal) ? null : reader.getString(nameValue2Ordinal);
        Integer typeValue1 = reader.isDBNull(typeValue1Ordinal) ? null : reader.getInt32(typeValue1Ordinal);
        Integer typeValue2 = reader.isDBNull(typeValue2Ordinal) ? null : reader.getInt32(typeValue2Ordinal);
        Date dateFrom = reader.isDBNull(dateFromOrdinal) ? null : reader.getDateTime(dateFromOrdinal);
        Date dateTo = reader.isDBNull(dateToOrdinal) ? null : reader.getDateTime(dateToOrdinal);
        Integer status = reader.isDBNull(statusOrdinal) ? null : reader.getInt32(statusOrdinal);

        Report entity = new Report(reportId, nameValue, nameValue1, nameValue2, typeValue1, typeValue2, dateFrom, dateTo, status);
        // Value rows are fetched while this report row is still current, one extra query per
        // report; a null reportId is passed on as a null parameter.
        entity.addAllDetails(loadValues(reportId));
        // Marked Unchanged last, after the details are attached, so the loaded report counts as
        // matching the database.
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        List<IEntityElement> entities = getEntityList(identity);
        // Only the first match is returned, so with several matches the Name ordering decides
        // which one; no match gives null.
        return entities.isEmpty() ? null : (EntityElement) entities.get(0);
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<DbParameter> parameters = new ArrayList<>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        // Any filter that bindParameters builds from the identity, and the parameters it adds,
        // come before the appended order by.
        query.setQueryTemplate(bindParameters(SelectQuery, identity, parameters) + " order by Name");
        query.setParameterList(parameters);

        List<IEntityElement> entities = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // Each nextResult that returns true moves to the next row, and the loop ends when it
        // returns false, so an empty result gives an empty list.
        while (reader.nextResult())
            entities.add(createEntity(reader));
        reader.close();
        return entities;
    }

    private List<ReportValues> loadValues(Integer reportId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectValuesQuery);
        List<DbParameter> parameters = new ArrayList<>();
        parameters.add(createParameter("@ReportId", DbType.Integer, reportId));
        query.setParameterList(parameters);
        List<ReportValues> values = new ArrayList<>();
        IDataReader reader = _connector.executeReader(query);
        // Ordinals are resolved once before the loop, unlike createEntity, which resolves them for
        // every row.
        int resourceIdOrdinal = reader.getOrdinal("ResourceId");
        int nameOrdinal = reader.getOrdinal("Name");
        int value1Ordinal = reader.getOrdinal("Value1");
        int value2Ordinal = reader.getOrdinal("Value2");
        while (reader.nextResult()) {
            // Value1 and Value2 are read as reals, and every row is tied to the reportId passed in
            // rather than to a column.
            ReportValues value = new ReportValues(reportId, reader.isDBNull(resourceIdOrdinal) ? null : reader.getInt32(resourceIdOrdinal),
                    reader.isDBNull(nameOrdinal) ? null : reader.getString(nameOrdinal),
                    reader.isDBNull(value1Ordinal) ? null : reader.getReal(value1Ordinal),
                    reader.isDBNull(value2Ordinal) ? null : reader.getReal(value2Ordinal));
            value.setState(EntityState.Unchanged);
            values.add(value);
        }
        reader.close();
        return values;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
