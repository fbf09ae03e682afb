/*
 * Reads every target from the local database, whatever its status, and presents them as a list
 * table through the shared list repository base. getTargetList runs one fixed SQL query through
 * the connector set up in the constructor, and createEntity turns each reader row into a Target.
 * getData copies each Target into an object array whose slots follow the column order from
 * createColumns, adds derived and constant columns plus a 1/0 archived flag, and wraps the table
 * with the caller's data specification. The constructor must obtain the connector before any read.
 */
package pl.zallatia.android.wapromobile.repository.target;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.graphics.Color;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class TargetListRepository extends BaseListDbDataRepository
{
    /**
     * This query has no WHERE clause, so targets of every status are returned. The left outer join
     * keeps targets that have no template, leaving their TargetTemplateName null. Percentages are
     * divided by 100.0 in SQL, so a stored 80 is read as 0.80.
     */
    private static final String SelectQueryTargetList = "SELECT T.TargetId, T.Name, T.Description, T.TargetTemplateId, TT.Name as TargetTemplateName, T.DateFrom, T.DateTo, T.TargetValue, T.CurrentValue, T.CurrentValueInPercent / 100.0 as CurrentValueInPercent, T.TimeInPercent / 100.0 as TimeInPercent, T.CurrentTimeInPercent / 100.0 as CurrentTimeInPercent, T.TargetStatus FROM dbo_Target T LEFT OUTER JOIN dbo_TargetTemplate TT ON TT.TargetTemplateId=T.TargetTemplateId";
    /**
     * Slot positions in the row array built by getData, and each one must match its column's
     * position in createColumns. IsArchivedIndex is 16 because IsArchived is the seventeenth and
     * last column added. CurrentTimeInPercentNormalIndex comes before TimeInPercentIndex because
     * that is the order in which createColumns adds them.
     */
    private static final int TargetIdIndex = 0;
    private static final int NameIndex = 1;
    private static final int DescriptionIndex = 2;
    private static final int TargetTemplateIdIndex = 3;
    private static final int TargetTemplateNameIndex = 4;
    private static final int DateFromIndex = 5;
    private static final int DateToIndex = 6;
    private static final int TargetValueIndex = 7;
    private static final int CurrentValueIndex = 8;
    private static final int CurrentValueInPercentIndex = 9;
    private static final int CurrentTimeInPercentNormalIndex = 10;
    private static final int TimeInPercentIndex = 11;
    private static final int CurrentTimeInPercentIndex = 12;
    private static final int TargetValueAndCurrentValueStringIndex = 13;
    private static final int ColorIndex = 14;
    private static final int CurrentValueInPercentFakeFirstRowIndex = 15;
    private static final int IsArchivedIndex = 16;

    /**
     * Assigned once in the constructor and used by getTargetList for every query.
     */
    private IDbConnector _connector = null;

    /**
     * Gets the connector from the database manager bound to the application context, using the
     * database name from Configuration. An exception there means no repository is created.
     */
    public TargetListRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super();
        this.setIdentity(repositoryIdentity);

        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Forwards to the five-argument overload with null sort and filter managers.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData baseEntity, DataSpecification dataSpecification) throws Exception {
        return this.getData(clientRequestInfo, baseEntity, dataSpecification, null, null);
    }


    /**
     * The add order sets each column's position, which the index constants and getData depend on.
     * IsArchived is added last, after the columns this list shares with the status-2 list.
     */
    @Override
    protected DataColumnCollection createColumns() {
        DataColumnCollection columns = new DataColumnCollection();

        DataColumn targetIdColumn = new DataColumn("TargetId");
        DataColumn nameColumn = new DataColumn("Name");
        DataColumn descriptionColumn = new DataColumn("Description");
        DataColumn targetTemplateIdColumn = new DataColumn("TargetTemplateId");
        DataColumn targetTemplateNameColumn = new DataColumn("TargetTemplateName");
        DataColumn dateFromColumn = new DataColumn("DateFrom");
        DataColumn dateToColumn = new DataColumn("DateTo");
        DataColumn targetValueColumn = new DataColumn("TargetValue");
        DataColumn currentValueColumn = new DataColumn("CurrentValue");
        DataColumn currentValueInPercentColumn = new DataColumn("CurrentValueInPercent");
        DataColumn currentTimeInPercentNormalColumn = new DataColumn("CurrentTimeInPercentNormal");
        DataColumn timeInPercentColumn = new DataColumn("TimeInPercent");
        DataColumn currentTimeInPercentColumn = new DataColumn("CurrentTimeInPercent");
        DataColumn targetValueAndCurrentValueStringColumn = new DataColumn("TargetValueAndCurrentValueString");
        DataColumn colorColumn = new DataColumn("Color");
        DataColumn currentValueInPercentFakeFirstRowColumn = new DataColumn("CurrentValueInPercentFakeFirstRow");
        DataColumn isArchivedColumn = new DataColumn("IsArchived");

        columns.add(targetIdColumn);
        columns.add(nameColumn);
        columns.add(descriptionColumn);
        columns.add(targetTemplateIdColumn);
        columns.add(targetTemplateNameColumn);
        columns.add(dateFromColumn);
        columns.add(dateToColumn);
        columns.add(targetValueColumn);
        columns.add(currentValueColumn);
        columns.add(currentValueInPercentColumn);
        columns.add(currentTimeInPercentNormalColumn);
        columns.add(timeInPercentColumn);
        columns.add(currentTimeInPercentColumn);
        columns.add(targetValueAndCurrentValueStringColumn);
        columns.add(colorColumn);
        columns.add(currentValueInPercentFakeFirstRowColumn);
        columns.add(isArchivedColumn);

        return columns;
    }

    /**
     * Builds a new table on every call: it loads all targets, turns each into one row, and wraps
     * the result in a Data that carries the caller's specification.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData baseEntity, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManger) throws Exception {
        DataTable dataTable = new DataTable();
        DataColumnCollection dataColumnCollection = this.createColumns();
        dataTable.loadColumns(dataColumnCollection);

        for (Target target : this.getTargetList()) {
            // The array is sized from the column collection, so any slot not assigned below stays
            // null.
            Object[] data = new Object[dataColumnCollection.size()];

            data[TargetIdIndex] = target.getTargetId();
            data[NameIndex] = target.getName();
            data[DescriptionIndex] = target.getDescription();
            data[TargetTemplateIdIndex] = target.getTargetTemplateId();
            data[TargetTemplateNameIndex] = target.getTargetTemplateName();
            // Non-null dates are stored as strings produced by SqlDateFormatter, and null dates
            // are left null.
            data[DateFromIndex] = target.getDateFrom() == null ? null : SqlDateFormatter.format(target.getDateFrom());
            data[DateToIndex] = target.getDateTo() == null ? null : SqlDateFormatter.format(target.getDateTo());
            data[TargetValueIndex] = target.getTargetValue();
            data[CurrentValueIndex] = target.getCurrentValue();
            data[CurrentValueInPercentIndex] = target.getCurrentValueInPercent();
            // This column is always an empty string.
            data[CurrentValueInPercentFakeFirstRowIndex] = "";
            data[TimeInPercentIndex] = target.getTimeInPercent();
            data[CurrentTimeInPercentIndex] = target.getCurrentTimeInPercent();
            // Converts the fraction back to a percentage. For example, 0.80 from the query becomes
            // 0.80 × 100 = 80. The call needs getCurrentTimeInPercent to be non-null.
            data[CurrentTimeInPercentNormalIndex] = target.getCurrentTimeInPercent().multiply(new BigDecimal(100));
            data[TargetValueAndCurrentValueStringIndex] = target.getTargetValueAndCurrentValueString();
            // Every row receives the same fixed RGB color.
            data[ColorIndex] = Color.rgb(19, 75, 137);
            // status 2 marks an archived target
            data[IsArchivedIndex] = target.getTargetStatus() != null && target.getTargetStatus().intValue() == 2 ? 1 : 0;

            dataTable.loadDataRow(data);
        }

        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);

        return data;
    }


    /**
     * Runs the unfiltered query and reads all rows into Targets before returning, so no open
     * reader leaves this method.
     */
    public List<Target> getTargetList() throws Exception {
        DbExecuteSingleQuery dbExecuteQuery = new DbExecuteSingleQuery();
        dbExecuteQuery.setQueryTemplate(SelectQueryTargetList);
        IDataReader dataReader = this._connector.executeReader(dbExecuteQuery);

        List<Target> targetList = new ArrayList<Target>();

        try {
            // Adds one Target for each true result from nextResult. If the query returns nothing,
            // the method gives back an empty list.
            while (dataReader.nextResult()) {
                targetList.add(this.createEntity(dataReader));
            }
        } finally {
            // Runs in finally, so the reader closes even if mapping a row throws.
            dataReader.close();
        }

        return targetList;
    }

    /**
     * Maps the reader's current row to a Target, finding every column by name rather than by
     * position. TargetStatus is read here, and getData later derives IsArchived from it.
     */
    private Target createEntity(IDataReader dataReader) throws Exception {
        int targetIdIndex = dataReader.getOrdinal("TargetId");
        int nameIndex = dataReader.getOrdinal("Name");
        int descriptionIndex = dataReader.getOrdinal("Description");
        int targetTemplateIdIndex = dataReader.getOrdinal("TargetTemplateId");
        int targetTemplateNameIndex = dataReader.getOrdinal("TargetTemplateName");
        int dateFromIndex = dataReader.getOrdinal("DateFrom");
        int dateToIndex = dataReader.getOrdinal("DateTo");
        int targetValueIndex = dataReader.getOrdinal("TargetValue");
        int currentValueIndex = dataReader.getOrdinal("CurrentValue");
        int currentValueInPercentIndex = dataReader.getOrdinal("CurrentValueInPercent");
        int timeInPercentIndex = dataReader.getOrdinal("TimeInPercent");
        int currentTimeInPercentIndex = dataReader.getOrdinal("CurrentTimeInPercent");
        int targetStatusIndex = dataReader.getOrdinal("TargetStatus");

        Integer targetId = dataReader.getInt32(targetIdIndex);
        String name = dataReader.getString(nameIndex);
        String description = dataReader.getString(descriptionIndex);
        Integer targetTemplateId = dataReader.getInt32(targetTemplateIdIndex);
        String targetTemplateName = dataReader.getString(targetTemplateNameIndex);
        // Only the dates are checked with isDBNull before reading, and a database null becomes a
        // null Date.
        Date dateFrom = dataReader.isDBNull(dateFromIndex) ? null : dataReader.getDateTime(dateFromIndex);
        Date dateTo = dataReader.isDBNull(dateToIndex) ? null : dataReader.getDateTime(dateToIndex);
        BigDecimal targetValue = dataReader.getReal(targetValueIndex);
        BigDecimal currentValue = dataReader.getReal(currentValueIndex);
        BigDecimal currentValueInPercent = dataReader.getReal(currentValueInPercentIndex);
        BigDecimal timeInPercent = dataReader.getReal(timeInPercentIndex);
        BigDecimal currentTimeInPercent = dataReader.getReal(currentTimeInPercentIndex);
        // In getData a null status counts as not archived, so a status of 2 gives IsArchived 1 and
        // a null or any other value gives 0.
        Integer targetStatus = dataReader.getInt32(targetStatusIndex);

        Target target = new Target(targetId, name, description, targetTemplateId, targetTemplateName, dateFrom, dateTo,
                targetValue, currentValue, currentValueInPercent, timeInPercent, currentTimeInPercent, targetStatus);
        // The new entity is marked Unchanged because it mirrors the row just loaded.
        target.setState(EntityState.Unchanged);

        return target;
    }
}
