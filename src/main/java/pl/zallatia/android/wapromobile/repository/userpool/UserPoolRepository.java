/*
 * Hands out new primary-key values per entity type for the current user, keeping them inside a
 * block of ids reserved for that user and recording progress in the dbo_UserPool table. getNextId
 * first reads the pool row in force now. It then reads the largest id already in the entity's
 * table within the user's block, and lets getMaxSafeValue pick between the two, inserting a first
 * pool row when there is no positive pool value. getNextId does not advance the stored value;
 * setNextId stores the next value on the current row. All statements run through one connector
 * obtained in the constructor, and the block is fixed by the user's global autoincrement number.
 */
package pl.zallatia.android.wapromobile.repository.userpool;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.userpool.UserPool;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Repository over dbo_UserPool whose public entry points for id allocation are getNextId and
 * setNextId; find and modify come from the base repository contract.
 */
public class UserPoolRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Reads every pool row; find narrows it through bindParameters using the entity identity.
     */
    private static final String SelectQuery =
            "select UserId, Type, FromDate, NextValue from dbo_UserPool";

    /**
     * Keyed on the full UserId, Type and FromDate triple, so only the row with exactly that
     * FromDate changes; used by updateUserPool.
     */
    private static final String UpdateQuery =
            "update dbo_UserPool set NextValue = @NextValue " +
                    "where UserId = @UserId and Type = @Type and FromDate = @FromDate ";

    private static final String InsertQuery =
            "insert into dbo_UserPool( UserId, Type, FromDate, NextValue ) " +
                    "values( @UserId, @Type, @FromDate, @NextValue )";

    /**
     * Same statement as UpdateQuery, used by setUserPoolValue, where FromDate arrives as the text
     * read back from the selected row.
     */
    private static final String UpdateUserPoolQuery =
            "update dbo_UserPool set NextValue = @NextValue " +
                    "where UserId = @UserId and Type = @Type and FromDate = @FromDate ";

    private static final String SelectUserPoolQuery =
            "select UserId, Type, FromDate, NextValue from dbo_UserPool " +
                    "where UserId = @UserId and Type = coalesce( @Type, Type ) and FromDate <= @FromDate " +
                    "order by FromDate desc limit 1";

    private static final String SelectMaxCustomerIdQuery =
            "select max(CustomerId) from dbo_Customer " +
            "where CustomerId >= @MinId and CustomerId < @MaxId";

    private static final String SelectMaxContactIdQuery =
            "select max(ContactId) from dbo_CustomerContact " +
            "where ContactId >= @MinId and ContactId < @MaxId";

    private static final String SelectMaxBankAccountIdQuery =
            "select max(AccountId) from dbo_CustomerBankAccount " +
            "where AccountId >= @MinId and AccountId < @MaxId";

    private static final String SelectMaxDocumentIdQuery =
            "select max(DocumentId) from dbo_Document " +
            "where DocumentId >= @MinId and DocumentId < @MaxId";

    private static final String SelectMaxDocumentDetailIdQuery =
            "select max(DocumentDetailId) from dbo_DocumentDetail " +
            "where DocumentDetailId >= @MinId and DocumentDetailId < @MaxId";

    private static final String SelectMaxFinDocumentIdQuery =
            "select max(FinDocId) from dbo_FinancialDocument " +
            "where FinDocId >= @MinId and FinDocId < @MaxId";

    private static final String SelectMaxFinDocDetailIdQuery =
            "select max(FinDocDetailId) from dbo_FinancialDocDetail " +
            "where FinDocDetailId >= @MinId and FinDocDetailId < @MaxId";

    private static final String SelectMaxBillIdQuery =
            "select max(BillId) from dbo_Bill " +
            "where BillId >= @MinId and BillId < @MaxId";

    private static final String SelectMaxCustomerVatGroupIdQuery =
            "select max(CustomerGroupAssignmentId) from dbo_CustomerVatGroup " +
            "where CustomerGroupAssignmentId >= @MinId and CustomerGroupAssignmentId < @MaxId";

    private static final String SelectMaxRouteIdQuery =
            "select max(RouteId) from dbo_Route " +
            "where RouteId >= @MinId and RouteId < @MaxId";

    private static final String SelectMaxDayReportIdQuery =
            "select max(DayReportId) from dbo_DayReport " +
            "where DayReportId >= @MinId and DayReportId < @MaxId";

    private static final String SelectMaxSurveyResultIdQuery =
            "select max(SurveyResultId) from dbo_SurveyResult " +
            "where SurveyResultId >= @MinId and SurveyResultId < @MaxId";

    private static final String SelectMaxGeolocationLogIdQuery =
            "select max(GeolocationLogId) from dbo_GeolocationLog " +
            "where GeolocationLogId >= @MinId and GeolocationLogId < @MaxId";

    private static final String SelectProductCategoryIdQuery =
            "select max(CategoryId) from dbo_ProductCategory " +
            "where CategoryId >= @MinId and CategoryId < @MaxId";

    private static final String SelectUnitIdQuery =
            "select max(UnitId) from dbo_Unit " +
            "where UnitId >= @MinId and UnitId < @MaxId";

    private static final String SelectProductWarehouseIdQuery =
            "select max(ProductUniqueId) from dbo_ProductWarehouse " +
            "where ProductUniqueId >= @MinId and ProductUniqueId < @MaxId";

    private static final String SelectProductIdQuery =
            "select max(ProductId) from dbo_Product " +
            "where ProductId >= @MinId and ProductId < @MaxId";

    private static final String SelectPriceIdQuery =
            "select max(PriceId) from dbo_Price " +
            "where PriceId >= @MinId and PriceId < @MaxId";

    private static final String SelectCompanyIdQuery =
            "select max(CompanyId) from dbo_Company " +
            "where CompanyId >= @MinId and CompanyId < @MaxId";

    private static final String SelectPriceHistoryIdQuery =
            "select max(PriceHistoryId) from dbo_PriceHistory " +
            "where PriceHistoryId >= @MinId and PriceHistoryId < @MaxId";

    private static final String SelectAttributeBinaryValueIdQuery =
            "select max(AttributeValueBinaryId) from dbo_AttributeValueBinary " +
            "where AttributeValueBinaryId >= @MinId and AttributeValueBinaryId < @MaxId";

    private static final String SelectAttributeBinaryValueSignatureIdQuery =
            "select max(AttributeValueBinarySignatureId) from dbo_AttributeValueBinarySignature " +
            "where AttributeValueBinarySignatureId >= @MinId and AttributeValueBinarySignatureId < @MaxId";

    private static final String SelectSignatureAssignmentIdQuery =
            "select max(SignatureAssignmentId) from dbo_SignatureAssignment " +
            "where SignatureAssignmentId >= @MinId and SignatureAssignmentId < @MaxId";

    private static final String SelectBarcodeIdQuery =
            "select max(BarcodeId) from dbo_Barcode " +
            "where BarcodeId >= @MinId and BarcodeId < @MaxId";

    private static final String SelectLocationIdQuery =
            "select max(LocationUnitId) from dbo_LocationUnit " +
            "where LocationUnitId >= @MinId and LocationUnitId < @MaxId";

    private static final String SelectLocationChangeLogIdQuery =
            "select max(LocationChangeLogId) from dbo_LocationChangeLog " +
            "where LocationChangeLogId >= @MinId and LocationChangeLogId < @MaxId";



    /**
     * Width of each user's id block; the block index is multiplied by it to find the block's
     * start.
     */
    private static final Integer PARTITION_SIZE = 1000000;


    /**
     * Shared by every query and transaction in this repository.
     */
    private final IDbConnector _connector;
    private final Integer _userId;
    /**
     * Block index taken from the cached user; it falls back to 1 when the user is not in the
     * dictionary, which selects the block starting at 1000001.
     */
    private final Integer _globalAutoIncrement;


    /**
     * Resolves the connector for the configured database, the current user id and that user's
     * block index once; all later calls reuse them.
     */
    public UserPoolRepository(final RepositoryIdentity identity) throws Exception {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                      .getDbManager(Configuration.getDatabaseName())
                      .getDbConnector();
        _userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();
        Log.i("Dumper", "UserPoolRepository/UserPoolRepository _userId.intValue()=" + _userId);

        User user = (User)CachedDictionaryManager.getInstance()
                                                 .getDictionaryElement(EntityType.User, _userId);

        if (user != null)
            _globalAutoIncrement = user.getGlobalAutoincrement();
        else
            _globalAutoIncrement = 1;
    }

    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        return null;
    }

    /**
     * Builds a UserPool from the reader's current row, resolving columns by name so the order of
     * the select list does not matter.
     */
    private UserPool createEntity(IDataReader reader) throws Exception {
        int userIdOrdinal = reader.getOrdinal("UserId");
        int typeOrdinal = reader.getOrdinal("Type");
        int fromDateOrdinal = reader.getOrdinal("FromDate");
        int nextValueOrdinal = reader.getOrdinal("NextValue");

        Integer userId    = reader.getInt32(userIdOrdinal);
        Integer type      = reader.getInt32(typeOrdinal);
        Date fromDate     = reader.getDateTime(fromDateOrdinal);
        Integer nextValue = reader.getInt32(nextValueOrdinal);

        return new UserPool( userId, type, fromDate, nextValue );
    }

    /**
     * The first three values go through the inherited createParameter, while NextValue is wrapped
     * directly as a DbParameterSingleValue; the same list serves both InsertQuery and UpdateQuery.
     */
    private List<DbParameter> createParams(Integer userId, Integer type, Date fromDate, Integer nextValue) {
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter( "@UserId", DbType.Integer, userId ));
        paramList.add(createParameter( "@Type", DbType.Integer, type ));
        paramList.add(createParameter( "@FromDate", DbType.DateTime, fromDate ));
        paramList.add(new DbParameterSingleValue( "@NextValue", DbType.Integer, nextValue ));

        return  paramList;
    }

    /**
     * Inserts a pool row in its own transaction and copies the key values onto element; NextValue
     * is not set here, so element must already carry it, as the one caller does through the
     * UserPool constructor. Any failure rolls back and is rethrown.
     */
    protected UserPool insertUserPool(UserPool element, Integer userId, Integer type, Date fromDate, Integer nextValue) throws Exception {
        try {
            _connector.beginTransaction("UserPoolRepository/inserUserPool");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(userId, type, fromDate, nextValue));

            _connector.executeNonQuery(query);
            element.setUserId( userId );
            element.setType( type );
            element.setFromDate( fromDate );

            // Logs the numeric type at warning level on every insert.
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(type));

            _connector.commitTransaction();
            // The state is marked Unchanged only after the commit has succeeded.
            element.setState(EntityState.Unchanged);

            return element;
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Writes element's NextValue to the row matching its UserId, Type and FromDate; if FromDate
     * does not equal the stored value, the update touches no row. Failures roll back and are
     * rethrown.
     */
    protected UserPool updateUserPool(UserPool element) throws Exception {
        try {
            _connector.beginTransaction("UserPoolRepository/updateUserPool");
            Integer userId  = element.getUserId();
            Integer type    = element.getType();
            Date fromDate   = element.getFromDate();
            Integer nextValue  = element.getNextValue();

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams( userId, type, fromDate, nextValue ));

            _connector.executeNonQuery(query);
            element.setState( EntityState.Unchanged );
            _connector.commitTransaction();
        } catch ( Exception ex ) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return element;
    }

    /**
     * Returns the entity built from the first row only, or null when the query yields none;
     * bindParameters returns the template to run and fills params with the identity's values.
     */
    @Override
    public EntityElement find(final EntityIdentity identity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        query.setQueryTemplate(bindParameters(SelectQuery, identity, params));
        query.setParameterList(params);

        IDataReader dataReader = _connector.executeReader(query);

        UserPool pool = null;
        if (dataReader.nextResult()) {
            pool = createEntity(dataReader);
        }
        // The reader is closed once the first row, if any, has been read.
        dataReader.close();

        return pool;
    }

    /**
     * Updates NextValue on the pool row identified by the current user, the type and the FromDate
     * text. A failure is rolled back and not rethrown, so setNextId returns normally either way.
     */
    private void setUserPoolValue(UserPoolType type, Integer nextValue, String fromDate) {
        try {
            List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();

            params.add(new DbParameterSingleValue("@NextValue", DbType.Integer, nextValue));
            params.add(new DbParameterSingleValue("@UserId", DbType.Integer, _userId));
            params.add(new DbParameterSingleValue("@Type", DbType.Integer, type.getValue()));
            // Bound as Text because setNextId passes the value it read back with getValueAsString.
            params.add(new DbParameterSingleValue("@FromDate", DbType.Text, fromDate));

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateUserPoolQuery);
            query.addParameterListWithValue(params);

            // The transaction opens only after the query is built, so only execution and commit
            // fall inside it.
            _connector.beginTransaction("UserPoolRepository/setUserValue");

            _connector.executeNonQuery(query);

            _connector.commitTransaction();
        } catch (Exception e) {
            _connector.rollbackTransaction();
        }
    }

    /**
     * Returns NextValue of the pool row in force now for this user and type, or -1 when there is
     * none; getMaxSafeValue treats -1, like any value not above zero, as having no pool value.
     */
    private int getUserPoolValue(UserPoolType type) throws Exception {
        List<DbParameterSingleValue> params  = new ArrayList<DbParameterSingleValue>();
        params.add(new DbParameterSingleValue("@UserId", DbType.Integer, _userId));
        params.add(new DbParameterSingleValue("@Type", DbType.Integer, type.getValue()));
        params.add(new DbParameterSingleValue("@FromDate", DbType.DateTime, new Date()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectUserPoolQuery);
        query.addParameterListWithValue(params);
        DataRow row = _connector.executeOneRow(query);

        return (row != null) ? row.getValueAsInt("NextValue") : -1;
    }

    /**
     * Chooses the id to hand out from the stored pool value and the table maximum, either of which
     * may be -1 for absent. It creates a pool row when the pool value is not positive, so a later
     * setNextId can find one.
     */
    private Integer getMaxSafeValue(UserPoolType type, int userPoolValue, int safeValue) throws Exception {
      /*
        1. Sprawdzenie czy mamy wartość w userpool.
            1.1. Jeśli mamy w userpool wartość, należy porównać ją z wartością z tabeli.
                  a) jeśli wartość max z tabeli jest >= 0 && >= od wartości z userpool
                        - bierzemy wartość z tabeli + 1,
                  b) w innym przypadku zwracamy wartość z userpool.
            1.2. Jeśli nie mamy w userpool wartości, należy sprawdzić czy istnieje jakaś wartość w tabeli.
                  a) Jeżeli istnieje wartość w tabeli, bierzemy wartość MAX(tabela) +1,
                     w innym przypadku początek partycji użytkownika.
                  b) Dodanie wartości do userPoola.
                  c) Zwrócenie wartości.
      */

        if (userPoolValue > 0) {
            // With a pool value, the pool wins unless the table already holds an id at or above
            // it: pool 3000050 with a table max of 3000049 or -1 returns 3000050.
            if (safeValue < 0 || safeValue < userPoolValue) {
                safeValue = userPoolValue;
            } else {
                // Table max 3000060 against pool 3000050 returns 3000061, so an id already present
                // in the table is not handed out again.
                safeValue = safeValue + 1;
            }
        } else {
            // Also reached when the stored NextValue is 0, which is handled like a missing row, so
            // another row with a newer FromDate is inserted.
            if (safeValue > 0) {
                safeValue = safeValue + 1;
            } else {
                // With nothing in the pool or the table, the first id of the user's block is used,
                // for example 3000001 for block index 3.
                safeValue = _globalAutoIncrement * PARTITION_SIZE + 1;
            }

            // The new row's FromDate is the current time, so SelectUserPoolQuery picks it as the
            // newest entry from then on.
            Date fromDate = new Date();
            UserPool element = new UserPool(_userId, type.getValue(), fromDate, safeValue);
            // Insert failures propagate out of getNextId after the rollback.
            insertUserPool(element, _userId, type.getValue(), fromDate, safeValue);
        }

        return safeValue;
    }

    /**
     * Selects the max-id query for the type's table and runs it over the user's block, returning
     * the largest id found there or -1 when that block of the table is empty.
     */
    private int getMaxId(UserPoolType type) throws LibraryException {
        String queryTemplate = null;

        switch (type) {
            case Customer: {
                queryTemplate = SelectMaxCustomerIdQuery;
                break;
            }

            case Contact: {
                queryTemplate = SelectMaxContactIdQuery;
                break;
            }

            case BankAccount: {
                queryTemplate = SelectMaxBankAccountIdQuery;
                break;
            }


            case Document: {
                queryTemplate = SelectMaxDocumentIdQuery;
                break;
            }

            case DocDetail: {
                queryTemplate = SelectMaxDocumentDetailIdQuery;
                break;
            }

            case FinDoc: {
                queryTemplate = SelectMaxFinDocumentIdQuery;
                break;
            }

            case FinDocDetail: {
                queryTemplate = SelectMaxFinDocDetailIdQuery;
                break;
            }

            case Bill: {
                queryTemplate = SelectMaxBillIdQuery;
                break;
            }

            case Route: {
                queryTemplate = SelectMaxRouteIdQuery;
                break;
            }

            case DayReport: {
                queryTemplate = SelectMaxDayReportIdQuery;
                break;
            }

            case SurveyResult: {
                queryTemplate = SelectMaxSurveyResultIdQuery;
                break;
            }

            case GeolocationLog: {
                queryTemplate = SelectMaxGeolocationLogIdQuery;
                break;
            }

            case ProductCategory: {
                queryTemplate = SelectProductCategoryIdQuery;
                break;
            }

            case Unit: {
                queryTemplate = SelectUnitIdQuery;
                break;
            }

            case ProductWarehouse: {
                queryTemplate = SelectProductWarehouseIdQuery;
                break;
            }

            case Product: {
                queryTemplate = SelectProductIdQuery;
                break;
            }

            case Price: {
                queryTemplate = SelectPriceIdQuery;
                break;
            }

            case Company: {
                queryTemplate = SelectCompanyIdQuery;
                break;
            }

            case PriceHistory: {
                queryTemplate = SelectPriceHistoryIdQuery;
                break;
            }

            case AttributeBinaryValue: {
                queryTemplate = SelectAttributeBinaryValueIdQuery;
                break;
            }

            case AttributeBinaryValueSignature: {
                queryTemplate = SelectAttributeBinaryValueSignatureIdQuery;
                break;
            }

            case SignatureAssignment: {
                queryTemplate = SelectSignatureAssignmentIdQuery;
                break;
            }

            case Barcode: {
                queryTemplate = SelectBarcodeIdQuery;
                break;
            }

            case Location: {
                queryTemplate = SelectLocationIdQuery;
                break;
            }

            case LocationChangeLog: {
                queryTemplate = SelectLocationChangeLogIdQuery;
                break;
            }

            case CustomerVatGroup: {
                queryTemplate = SelectMaxCustomerVatGroupIdQuery;
                break;
            }


            case Unknown:
                break;
        }

        // For block index 3, minId is 3000001 and maxId is 4000000, and the query excludes maxId
        // itself. Both are int products, so they overflow once the block index reaches 2147.
        int minId = _globalAutoIncrement * PARTITION_SIZE + 1;
        int maxId = (_globalAutoIncrement + 1) * PARTITION_SIZE;
        List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
        params.add(createParameter("@MinId", DbType.Integer, minId));
        params.add(createParameter("@MaxId", DbType.Integer, maxId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(queryTemplate);
        query.addParameterListWithValue(params);

        // The scalar is cast to Integer; max over no rows gives null, which maps to -1 below.
        Integer maxValue = (Integer)_connector.executeScalar(query);

        if ( maxValue != null )
            return maxValue;

        return -1;
    }

    /**
     * Combines the pool value and the table maximum into the next id. Two calls with no setNextId
     * and no new table rows in between return the same value, because only the first-row insert
     * writes to the pool here.
     */
    public Integer getNextId(UserPoolType type) throws Exception {

        int userPoolValue = getUserPoolValue(type);
        int safeValue = getMaxId(type);
        safeValue = getMaxSafeValue(type, userPoolValue, safeValue);

        return safeValue;
    }

    /**
     * Stores nextValue for this user and type on the pool row in force now. The row is read first
     * because its FromDate is part of the update's key. When no row exists, a LibraryException is
     * thrown; getNextId inserts a first row for a type that has none.
     */
    public void setNextId(UserPoolType type, Integer nextValue) throws Exception {

        List<DbParameterSingleValue> params  = new ArrayList<DbParameterSingleValue>();
        params.add(new DbParameterSingleValue("@UserId", DbType.Integer, _userId));
        params.add(new DbParameterSingleValue("@Type", DbType.Integer, type.getValue()));
        params.add(new DbParameterSingleValue("@FromDate", DbType.DateTime, new Date()));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectUserPoolQuery);
        query.addParameterListWithValue(params);
        DataRow row = _connector.executeOneRow(query);

        if (row != null) {
            // FromDate is passed on in the string form read from the row, not as a Date.
            setUserPoolValue(type, nextValue, row.getValueAsString("FromDate"));
        } else {
            throw new LibraryException("Nie udało się zaktualizowac puli dla tabeli.");
        }
    }
}
