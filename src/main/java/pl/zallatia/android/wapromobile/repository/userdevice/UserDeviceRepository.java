/*
 * Keeps per-user device rows in dbo_UserDevice, keyed by the Android secure ID and the id of the
 * first stored user, and uses them for an activation check. afterReplCheck inserts a row when the
 * table exists and no row matches this device and user. The Active and ReplDate values in that row
 * are encrypted with XORCipher, using the device ID as key. isAppActivated and
 * isAppActiveByReplDate read the row back, decrypt those columns with the same device ID, and
 * report whether Active equals "Tak" or how many days have passed since the stored date. Each
 * query runs through the one connector obtained in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.userdevice;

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
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.zallatia.android.opt.tools.XORCipher;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.userdevice.UserDevice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Repozytorium do obsługi tabeli dbo_UserDevice
 */
public class UserDeviceRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Filters only by UserId, so it can return several devices for one user.
     */
    private static final String SelectAll = "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, IsHidden from dbo_UserDevice WHERE UserId = @UserId";
    /**
     * UserDeviceId is supplied by the caller, normally from getNewId, and is not generated by the
     * database.
     */
    private static final String InsertQuery = "insert into dbo_UserDevice( UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, IsHidden) " +
            "values( @UserDeviceId, @UserId, @DeviceId, @ProdName, @ModelName, @Active, @ReplDate, @IsHidden)";
    private static final String Select = "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, IsHidden from dbo_UserDevice where DeviceId = @DeviceId AND UserId = @UserId ";
    /**
     * Uses the same filter as Select; getDeviceByIdAndUser uses this one.
     */
    private static final String SelectWithUserId = "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, IsHidden from dbo_UserDevice " +
            "where DeviceId = @DeviceId AND UserId = @UserId";
    /**
     * Returns a single row, which is NULL when the table is empty; getNewId handles that case.
     */
    private static final String SelectMaxId = "SELECT Max(UserDeviceId) FROM dbo_UserDevice";

    /**
     * Final and assigned once in the constructor; every method here uses it.
     */
    private final IDbConnector _connector;

    public UserDeviceRepository(RepositoryIdentity identity) throws Exception
    {
        super(identity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /*
        Stworzenie parametrów do zapytania na insercie do UserDevice
     */
    private List<DbParameter> createParams(UserDevice userDevice, int maxUserDeviceId)
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        // maxUserDeviceId becomes the new row's key. @Active and @ReplDate are bound as Text
        // because they hold the encrypted strings built in afterReplCheck.
        params.add(createParameter("@UserDeviceId", DbType.Integer, maxUserDeviceId));
        params.add(createParameter("@UserId", DbType.Integer, userDevice.getUserId()));
        params.add(createParameter("@DeviceId", DbType.Text, userDevice.getDeviceId()));
        params.add(createParameter("@ProdName", DbType.Text, userDevice.getProdName()));
        params.add(createParameter("@ModelName", DbType.Text, userDevice.getModelName()));
        params.add(createParameter("@Active", DbType.Text, userDevice.getActive()));
        params.add(createParameter("@ReplDate", DbType.Text, userDevice.getReplDate()));
        params.add(createParameter("@IsHidden", DbType.Integer, userDevice.isHidden()));
        return params;
    }

    /*
        Pobranie z UserDevice po DeviceId i UserId
     */
    public UserDevice getDeviceById(String deviceId, int userId) throws LibraryException
    {
        // The loop overwrites the result on each row, so if several rows match, the last row read
        // is returned. If no row matches, the method returns null.
        UserDevice userDevice = null;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(new DbParameterSingleValue("@DeviceId", DbType.Text, deviceId));
        params.add(new DbParameterSingleValue("@UserId", DbType.Integer, userId));
        dbExecuteSingleQuery.setQueryTemplate(Select);
        dbExecuteSingleQuery.setParameterList(params);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.nextResult())
        {
            userDevice = createEntity(reader);
        }
        reader.close();

        return userDevice;
    }

    /*
        Pobiera urządzenie po Id i UserId
     */
    public UserDevice getDeviceByIdAndUser(String deviceId, int userId) throws LibraryException
    {
        UserDevice userDevice = null;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(new DbParameterSingleValue("@DeviceId", DbType.Text, deviceId));
        params.add(new DbParameterSingleValue("@UserId", DbType.Integer, userId));
        dbExecuteSingleQuery.setQueryTemplate(SelectWithUserId);
        dbExecuteSingleQuery.setParameterList(params);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.nextResult())
        {
            userDevice = createEntity(reader);
        }
        reader.close();

        return userDevice;
    }

    /*
        Pobiera ostatnie urządzenie dla danego Usera
     */
    public UserDevice getLastDevice(int userId) throws LibraryException
    {
        UserDevice userDevice = null;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add(new DbParameterSingleValue("@UserId", DbType.Integer, userId));
        // SelectAll has no ORDER BY, so "last" is whichever row the reader yields last.
        // afterReplCheck only tests the result for null, which tells it whether the user has any
        // device row at all.
        dbExecuteSingleQuery.setQueryTemplate(SelectAll);
        dbExecuteSingleQuery.setParameterList(params);

        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.nextResult())
        {
            userDevice = createEntity(reader);
        }
        reader.close();

        return userDevice;
    }

    /*
        Sprawdza czy tabela dbo_UserDevice istnieje
     */
    public boolean isUDTableExists() throws LibraryException
    {
        // Reads SQLite's sqlite_master catalogue, which returns one row when the table exists and
        // none otherwise.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=\"dbo_UserDevice\"";
        boolean hasRows = false;

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(sql);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        while (reader.nextResult())
            hasRows = true;
        reader.close();

        return hasRows;
    }

    /*
        Tworzy entity UserDevice na podstawie reader'a
     */
    private UserDevice createEntity(IDataReader reader)
    {
        // The column names must match the select lists above; all three select lists use the same
        // columns.
        int nameOrdinal0 = reader.getOrdinal("UserDeviceId");
        int nameOrdinal1 = reader.getOrdinal("UserId");
        int nameOrdinal2 = reader.getOrdinal("DeviceId");
        int nameOrdinal3 = reader.getOrdinal("ProdName");
        int nameOrdinal4 = reader.getOrdinal("ModelName");
        int nameOrdinal5 = reader.getOrdinal("Active");
        int nameOrdinal6 = reader.getOrdinal("ReplDate");
        int nameOrdinal7 = reader.getOrdinal("IsHidden");

        Integer userDeviceId = reader.getInt32(nameOrdinal0);
        Integer userId = reader.getInt32(nameOrdinal1);
        String deviceId = reader.getString(nameOrdinal2);
        String prodName = reader.getString(nameOrdinal3);
        String modelName = reader.getString(nameOrdinal4);
        String active = reader.getString(nameOrdinal5);
        String replDate = reader.getString(nameOrdinal6);
        Integer isHidden = reader.getInt32(nameOrdinal7);

        return new UserDevice(userDeviceId, userId, deviceId, prodName, modelName, active, replDate, isHidden);
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        // Always returns null; lookups go through the named methods instead.
        return null;
    }

    /*
        Wstawia wpis do dbo_UserDevice
     */
    public UserDevice insertEntity(UserDevice userDevice, int maxId) throws Exception
    {
        try
        {
            // The insert and the id assignment run inside one transaction. Any exception rolls it
            // back and is rethrown, so the caller still sees the failure.
            _connector.beginTransaction("AIREMARKSRepository/insertEntity");

            DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

            dbExecuteSingleQuery.setQueryTemplate(InsertQuery);
            dbExecuteSingleQuery.setParameterList(createParams(userDevice, maxId));

            _connector.executeNonQuery(dbExecuteSingleQuery);

            // Set only after the insert succeeds, so the entity carries the key that was actually
            // stored.
            userDevice.setUserDeviceId(maxId);

            _connector.commitTransaction();
            // Marked Unchanged only after the commit succeeds.
            userDevice.setState(EntityState.Unchanged);
            return userDevice;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    /*
        Pobiera nowy Id do inserta
     */
    public Integer getNewId() throws Exception
    {
        // Returns one more than the current maximum id. For example, a maximum of 7 gives 8. On an
        // empty table the NULL is skipped, id stays 1, and the method returns 2.
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        dbExecuteSingleQuery.setQueryTemplate(SelectMaxId);
        IDataReader reader = _connector.executeReader(dbExecuteSingleQuery);

        int id = 1;
        // The isDBNull check is needed because MAX over an empty table yields NULL rather than no
        // row.
        if (reader.nextResult() && !reader.isDBNull(0))
            id = reader.getInt32(0);
        reader.close();

        return id + 1;
    }

    /*
        Sprawdza czy UserDevice istnieje dla danego DeviceId, jeśli nie to je dodaje
     */
    public void afterReplCheck(Context ctx) throws Exception
    {
        // Does nothing when the table is absent, so it can run against a database that lacks
        // dbo_UserDevice.
        if (isUDTableExists())
        {
            // ANDROID_ID serves both as the row's DeviceId and as the cipher key. isAppActivated
            // and isAppActiveByReplDate pass the same value to decryptData.
            String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            String modelName = Build.MODEL;
            String manufacturerName = Build.MANUFACTURER;
            Date currentDate = new Date();
            String protectedReplDate = XORCipher.encryptDate(currentDate, deviceId);
            String protectedNo = XORCipher.encryptString("Nie", deviceId);

            // Falls back to -1 when no user is stored, so rows and lookups are then keyed by user
            // id -1.
            Integer id = -1;
            User user = User.findFirst();
            if (user != null)
                id = user.getUserId();

            // The user's first recorded device gets the encrypted "Tak"; any later device gets the
            // encrypted "Nie".
            String protectedIsActive = getLastDevice(id) == null ? XORCipher.encryptString("Tak", deviceId) : protectedNo;

            UserDevice userDevice = getDeviceById(deviceId, id);
            // The new id is computed before the existence check, even when no row is inserted.
            int ID = getNewId();

            if (userDevice == null)
            {
                // New rows start with IsHidden set to 0 and ReplDate set to the encrypted current
                // date.
                UserDevice newUserDevice = new UserDevice(ID, id, deviceId, manufacturerName, modelName, protectedIsActive, protectedReplDate, 0);
                insertEntity(newUserDevice, ID);
            }
        }
    }

    /*
        Zwraca czy aplikacja jest aktywna dla DeviceId urządzenia
     */
    public boolean isAppActivated(Context context) throws Exception
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Integer id = -1;
        User user = User.findFirst();
        if (user != null)
            id = user.getUserId();

        // Uses the same user id fallback of -1 as afterReplCheck, so the lookup finds the row that
        // method inserted.
        UserDevice userDevice = getDeviceById(deviceId, id);

        // A device with no stored row counts as activated.
        if (userDevice == null)
            return true;

        String activeString = userDevice.getActive();
        String decodedActiveString = XORCipher.decryptData(activeString, deviceId);
        // Compares the decrypted Active value to "Tak" exactly, so any other decrypted text counts
        // as inactive.
        return decodedActiveString.equals("Tak");
    }


    /*
    Zwraca liczbę dni od wykonania replikacji do teraz
     */
    public long isAppActiveByReplDate(Context context) throws Exception
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Integer id = -1;
        User user = User.findFirst();
        if (user != null)
            id = user.getUserId();

        UserDevice userDevice = getDeviceById(deviceId, id);
        String replDateString = userDevice.getReplDate();
        // Decrypts the stored ReplDate with the device ID and returns the day count computed
        // below.
        String replDateDecrypted = XORCipher.decryptData(replDateString, deviceId);

        return isMoreThanThreeDaysOld(replDateDecrypted);
    }

    /*
        Zwraca liczbę dni między podaną datą a teraz (0 gdy data jest niepoprawna)
     */
    private long isMoreThanThreeDaysOld(String replDate)
    {
        // Expects the decrypted text in "yyyy-MM-dd HH:mm:ss" form, parsed with Locale.US. Text
        // that cannot be parsed makes the method return 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dateFromString;
        try
        {
            dateFromString = sdf.parse(replDate);
        }
        catch (ParseException e)
        {
            return 0;
        }

        Date currentDate = new Date();
        // Uses the absolute difference, so a date in the future also yields a positive count.
        // toDays truncates: 3 days and 23 hours returns 3.
        long diff = Math.abs(currentDate.getTime() - dateFromString.getTime());

        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    public void updateUserIdIfNeeded(Context context, int userId) throws LibraryException
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        getDeviceByIdAndUser(deviceId, userId);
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
