/*
 * Holds the app's process-wide settings in static fields: fixed names, identifiers, protocol and
 * script version strings, and replication connection values that initializeConnectionSettings
 * loads from ReplicationPref. initialize must run before getDeviceId and getCodeVersionName, since
 * until then the telephony manager and code version are null. It also builds the folders the app
 * writes to under external or internal storage, creating each on demand, and on Android 10 and
 * later getFullPathForFileToWrite first asks MediaStore for a Downloads entry before falling back
 * to the print folder.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.DeviceId;
import ZallaTia.Replication.CommunicationType;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

import pl.zallatia.android.wapromobile.utils.FileManager;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class Configuration {

    private static final String _ipAddress = null;
    /**
     * Fixed to socket communication; there is no setter.
     */
    private static final CommunicationType _replicationCommunicationType = CommunicationType.Socket;

    /**
     * Set only by initialize and read by getDeviceId on every call.
     */
    private static TelephonyManager _telephonyManager;

    private static String _applicationName = "WAPRO Mobile";
    private static String _scriptVersionName = "Wersja 9.10.4";
    private static String _beforeScriptVersionName = "Wersja 9.10.2";
    private static String _codeVersionName = null;    
    private static int _applicationId = 7;
    private static String _replicationServerAddress = null;
    private static int _replicationServerPort = 0;
    /**
     * Defaults to 1800000, which initializeConnectionSettings replaces with the preference value
     * times 1000.
     */
    private static int _connectionTimeout = 1800000;

    private static int _licenceVersion = 1;

    private static final boolean _cryptoDatabase = false;
    private static final String _databaseName = "wapromobile.sqlite";
    private static final String _databaseNameMagazynier = "wapromagazynier.sqlite";
    private static final String _databaseNameInwentaryzator = "waproinwentaryzator.sqlite";
    private static final String _databaseNameInwentSoftlab = "waproinwentsoftlab.sqlite";

    // Protocol Versions
    private static String _dataTransferProtocolVersion = "01";
    /**
     * Both protocol version strings have getters but no setters, so they keep these values.
     */
    private static String _communicationProtocolVersion = "05";

    public static String getCodeVersionName() {
        return _codeVersionName;
    }

    public static void setApplicationName(String applicationName){
        _applicationName = applicationName;
    }
    
    public static String getApplicationName(){
    	return _applicationName;
    }
    
    public static String getCommunicationProtocolVersion() {
        return _communicationProtocolVersion;
    }

    public static int getConnectionTimeout() {
        return _connectionTimeout;
    }

    public static void setConnectionTimeout(int connectionTimeout) {
        _connectionTimeout = connectionTimeout;
    }

    /**
     * Returns the same name whatever the application variant.
     */
    public static String getDatabaseName() {
            return _databaseName;

    }
    
    public static String getDataTransferProtocolVersion() {
        return _dataTransferProtocolVersion;
    }

    /**
     * Creates a new DeviceId from the stored telephony manager on each call, so initialize must
     * come first.
     */
    public static String getDeviceId() {
        return new DeviceId(_telephonyManager).getDeviceId();
    }

    public static CommunicationType getReplicationCommunicationType() {
        return _replicationCommunicationType;
    }

    public static String getReplicationServerAddress() {
        return _replicationServerAddress;
    }

    public static void setReplicationServerAddress(String replicationServerAddress) {
        _replicationServerAddress = replicationServerAddress;
    }

    public static int getReplicationServerPort() {
        return _replicationServerPort;
    }

    public static void setReplicationServerPort(int replicationServerPort) {
        _replicationServerPort = replicationServerPort;
    }

    public static String getScriptVersionName() {
        return _scriptVersionName;
    }

    public static String getBeforeScriptVersionName() {
        return _beforeScriptVersionName;
    }

    /**
     * Stores the two values read by getDeviceId and getCodeVersionName; call it before either of
     * them.
     */
    public static void initialize(TelephonyManager telephonyManager, String codeVersionName) {
        _telephonyManager = telephonyManager;
        _codeVersionName = codeVersionName;  
    }
    
    public static int getApplicationId(){
    	return _applicationId;
    }

    public static void setApplicationId(int applicationId){
        _applicationId = applicationId;
    }
    
    /**
     * Built from BuildConfig.VERSION_NAME, so it follows the build rather than the script version
     * fields.
     */
    public static String getApplicationVersionName(){
    	return "Wersja " + BuildConfig.VERSION_NAME;
    }
    
    public static void initializeConnectionSettings(Context context){
        ReplicationPref prefs = new ReplicationPref(context);
        setReplicationServerAddress(prefs.getSerwerAdress());
        setReplicationServerPort(prefs.getPort());        
        // The preference timeout is multiplied by 1000, so 60 becomes 60000; values above 2147483
        // overflow int and wrap to a negative number.
        setConnectionTimeout(prefs.getTimeout() * 1000);

    }

    public static String getOsNumber(){
        return  android.os.Build.VERSION.RELEASE;
    }

    /***
     * Zwraca ścieżkę aplikacji
     *
     * @return ścieżka do aplikacji
     */
    @SuppressWarnings("deprecation")
    public static File getAplicationRootDirectory() {
        File root = null;
        File newDir = null;

        // getExternalFilesDir(null) can return null when storage is unavailable, and then the
        // folder below resolves as a relative path.
        root = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(null);

        newDir = new File(root, "WAPROMobile");
        // mkdir creates only the last level and its result is ignored, so the returned folder may
        // still be missing.
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        return newDir;
    }

    /***
     * Zwraca ścieżkę zależną od wersji SDK
     *
     * @return ścieżka do aplikacji
     */
    public static File getApplicationRootDirectory(int sdk) {
        File root = null;
        File newDir = null;

        // Chooses the base folder by the given SDK level: 33 and up, and below 24, use the app's
        // own Downloads folder, while 24 to 32 use the shared public Downloads folder; e.g. 30
        // gives the public one.
        if(sdk >= Build.VERSION_CODES.TIRAMISU) {
            root = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } else if(sdk >= Build.VERSION_CODES.N) {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            root = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        newDir = new File(root, "WAPROMobile");

        // The base folder is created only when it is known, and only one level deep, before the
        // WAPROMobile subfolder.
        if (root != null && !root.exists()) {
            root.mkdir();
        }

        if (!newDir.exists()) {
            newDir.mkdir();
        }

        return newDir;
    }

    public static File getApplicationRootDirectory(Context context) {
        File root;
        File newDir;

        // Falls back to internal app storage when external storage is not available, and mkdirs
        // also creates any missing parents, unlike the SDK-based overload.
        root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (root == null) {
            root = context.getFilesDir();
        }

        newDir = new File(root, "WAPROMobile");
        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        return newDir;
    }

    public static File getDirectoryForReport() {
        File dictDestination;
        // Placed under the SDK-dependent root for the running device.
        dictDestination = new File(getApplicationRootDirectory(Build.VERSION.SDK_INT), "Raporty błędów");
        if (!dictDestination.exists()) {
            dictDestination.mkdir();
        }
        return dictDestination;
    }


    @SuppressWarnings("deprecation")
    /**
     * Metoda zwraca ssytuowany na nośniku folder do wydruków
     */
    public static File getDictionaryForPrintToTextFile() {
        File dictDestination;
        Context context = Application.getInstance().getApplication().getApplicationContext();

        // On Android 10 and later uses the app's Downloads folder, or internal storage if that is
        // null; earlier versions use the shared Downloads folder; both end in WAPROMobile/Wydruki,
        // and mkdirs creates both levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            dictDestination = new File(dir, "WAPROMobile/Wydruki");
        } else {
            dictDestination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WAPROMobile/Wydruki");
        }

        if (!dictDestination.exists()) {
            dictDestination.mkdirs();
        }

        return dictDestination;
    }

    public static File getDictionaryForSendMailTextFile() {
    	File dictDestination;
    	// Temporary mail files sit under the SDK-dependent root, created one level deep.
    	dictDestination = new File(getApplicationRootDirectory(Build.VERSION.SDK_INT), "Mail_file_temp");
    	if (!dictDestination.exists()) {
    		dictDestination.mkdir();
    	}
    	
    	return dictDestination;
    }

    public static String getFullPathForFileToWrite(String filename) {
        // The name passes through FileManager.validateFileName before either path is built, so
        // both branches use the same name.
        String cleaned = FileManager.validateFileName(filename);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String inserted = createDownloadsEntryViaMediaStore(cleaned);
            if (inserted != null) {
                // The entry's folder (Download/WAPROMobile/Wydruki) is made here, as for the other print folders.
                new File(inserted).getParentFile().mkdirs();
                return inserted;
            }
        }

        // Reached below Android 10 or when MediaStore gives no path; only the folder is created
        // here, not the file itself.
        File file = new File(getDictionaryForPrintToTextFile(), cleaned);
        return file.getAbsolutePath();
    }

    /**
     * Returns a file system path for filename in Download/WAPROMobile/Wydruki, read from the DATA
     * column, or null when none can be had.
     */
    private static String createDownloadsEntryViaMediaStore(String filename) {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        // The same string, with its trailing slash, is used for both query and insert, because the
        // query matches RELATIVE_PATH by equality.
        String relativePath = Environment.DIRECTORY_DOWNLOADS + "/WAPROMobile/Wydruki/";
        try {
            // Looks for an existing entry with the same relative path and name first, so repeated
            // calls with one name reuse it instead of inserting another; a failed query is logged
            // and the insert is still tried.
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[]{relativePath, filename};
            try (Cursor cursor = resolver.query(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.DATA},
                    selection,
                    selectionArgs,
                    null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String existingPath = cursor.getString(0);
                    if (existingPath != null && !existingPath.isEmpty()) {
                        return existingPath;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Configuration", "MediaStore query failed: " + ex.getMessage());
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_PENDING 0 makes the new entry visible to other apps at once rather than holding it as
        // pending.
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        try {
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // No row was inserted, so the caller falls back to the print folder.
            if (uri == null) {
                return null;
            }

            // The inserted entry's path is read back from its URI; a missing or empty path, or any
            // exception, ends in null.
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && !path.isEmpty()) {
                        return path;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Configuration", "MediaStore insert failed: " + ex.getMessage());
        }

        return null;
    }

    public static String getFullSettingsPrefPath(String appId) {
        // Built from the app's data directory and a fixed preferences file name.
        return Application.getInstance().getApplication().getApplicationInfo().dataDir + "/shared_prefs/WAPROMOBILE_PREFS_SETTINGS.xml";
    }
    
    public static String getFullPathForFileToSendMail(String filename) {

        // The cleaned name is joined to the temporary mail folder, which is created if missing.
        filename = FileManager.validateFileName(filename);
        File file = null;

        file = new File(getDictionaryForSendMailTextFile(), filename);
        return file.getAbsolutePath();
    }

    public static int getLicenceVersion() {
        return _licenceVersion;
    }

    public static int getApplicationVersionId(){
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Always false, as the flag is a constant.
     */
    public static boolean shouldCryptoDatabase() {
        return _cryptoDatabase;
    }
}
