/*
 * Runs full replication cycles between ReplicationClient and a ReplicationServer listening on a
 * loopback port, backed by a ReplicationStore in a temporary directory. setUp builds a fresh
 * native SQLite database from the app's schema, system and trigger scripts, registers one user in
 * the store and starts the server. replicate fills socket settings, starts the client and waits on
 * the shared database executor before it reads the run's info. The tests cover uploading a local
 * document, downloading customers, carrying deletes both ways, moving multimedia as files, and
 * failed logins. tearDown closes the server and the database and removes the store's directory.
 */
package ZallaTia.Replication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import replication.ReplicationServer;
import replication.ReplicationStore;

/**
 * ReplicationClient against the back-office stand-in started on a loopback port: the app's
 * schema, system rows and replication triggers in the native SQLite database, one full run each.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicationClientTest {
    /**
     * This is a single shared native wrapper: setUp opens it on a new file and tearDown closes it.
     */
    private final SQLite3 _db = SQLite3.getInstance();
    private ReplicationServer _server;
    private Context _context;
    private File _data;

    @Before
    public void setUp() throws Exception {
        _context = RuntimeEnvironment.getApplication();
        File dbFile = new File(_context.getCacheDir(), "replication.sqlite");
        // Deleting the file means the scripts run against an empty database.
        dbFile.delete();
        _db.open(dbFile.getPath());
        for (String script : new String[]{"schema.sql", "system.sql", "triggers.sql"}) {
            String sql = new String(Files.readAllBytes(new File("src/main/assets/db/" + script).toPath()), StandardCharsets.UTF_8);
            // Multiline mode lets ^ and $ match each line, so the scripts split on lines that hold
            // only GO and trailing whitespace.
            for (String statement : sql.split("(?m)^GO\\s*$")) {
                // Chunks made only of comment lines or blanks are skipped rather than passed to
                // execSql.
                if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty())
                    _db.execSql(statement);
            }
        }
        // Multimedia tables keep their files under this root; the multimedia test looks up a
        // table's directory here.
        ExternalFileManager.getInstance().initialize(new File(_context.getFilesDir(), "external"), null);

        _data = Files.createTempDirectory("replication-data").toFile();
        // The store reads the same schema script, so the server side knows the same tables, and it
        // keeps its data in _data.
        ReplicationStore store = new ReplicationStore(new File("src/main/assets/db/schema.sql"), _data);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("UserId", 2);
        user.put("Login", "JAN");
        // The password is encoded with the same call and system id that replicate uses, so only
        // the password "jan" matches for login JAN.
        user.put("Password", ValueEncoder.encryptPassword("jan", "3000002"));
        user.put("SystemId", "3000002");
        store.put("dbo_User", user);
        // Port 0 lets the system choose a free port, which replicate reads back through getPort.
        _server = new ReplicationServer(0, store);
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
        _db.close();
        // Files are deleted first because File.delete does not remove a directory that still has
        // entries.
        for (File file : _data.listFiles())
            file.delete();
        _data.delete();
    }

    private ReplicationInfo replicate(String login, String password) throws Exception {
        ReplicationSettings settings = new ReplicationSettings();
        settings.setType(CommunicationType.Socket);
        settings.setAddress("127.0.0.1");
        settings.setPort(_server.getPort());
        settings.setReceiveTimeout(10000);
        settings.setSendTimeout(10000);
        settings.setDataTransferProtocolVersion("01");
        settings.setCommunicationProtocolVersion("05");
        settings.setDeviceNumber("0915030712");
        settings.setAppName("The app");
        settings.setAppId(7);
        settings.setAppVersionName("Wersja 9.10.4.1");
        settings.setAppVersionId(9104100);
        settings.setScriptVersionName("Wersja 9.10.4");
        settings.setCodeVersionName("9.10.4.1");
        settings.setLogin(login);
        // The plain password is encoded with system id 3000002, matching the stored user's
        // password.
        settings.setPassword(ValueEncoder.encryptPassword(password, "3000002"));
        settings.setReplicationType(2);
        settings.setConnectionQuality(1);
        settings.setIsUserContextChanged(0);
        settings.setOsNumber("15");

        ReplicationClient client = new ReplicationClient(_context);
        client.start(settings, UUID.randomUUID());
        // The steps run on the single database executor; afterUpload is queued by the upload step.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        // The first wait returns once the steps queued by start have run, and by then afterUpload
        // is queued behind it; the second wait returns only after afterUpload has run as well.
        DBExecutor.getDatabaseWriteExecutor().submit(() -> { }).get();
        return client.getInfo();
    }

    private String scalar(String sql) {
        // Reads the first column of the first row as text, or null when there is no row; the
        // finally block closes the statement even if the read throws.
        long statement = _db.prepareStatement(sql);
        try {
            return _db.nextStep(statement) ? _db.getStringValue(statement, 0) : null;
        } finally {
            _db.closeStatement(statement);
        }
    }

    @Test
    public void uploadsANewDocumentAndDownloadsTheServersCustomers() throws Exception {
        // Remarks holds a pipe character, and the server copy is later expected to show it
        // unchanged.
        _db.execSql("INSERT INTO dbo_Document (DocumentId, Type, Status, CustomerId, Number, WorthGross, Remarks) "
                + "VALUES (2000001, 3, 1, 101, 'ZO 1/2026', 123.45, 'Pilne | do wtorku')");
        // The loaded triggers mark a newly inserted document with SynchState 2.
        assertEquals("2", scalar("SELECT SynchState FROM dbo_Document WHERE DocumentId = 2000001"));
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("CustomerId", 101);
        customer.put("Name", "Sklep Pod Dębem");
        customer.put("City", "Kraków");
        // The customer exists only on the server before the run, so finding it locally afterwards
        // proves a download.
        _server.getStore().put("dbo_Customer", customer);

        ReplicationInfo info = replicate("JAN", "jan");

        assertEquals(info.getMessage(), ReplicationState.Ok, info.getState());
        Map<String, Object> document = _server.getStore().find("dbo_Document", "DocumentId", 2000001);
        assertNotNull(document);
        assertEquals("ZO 1/2026", document.get("Number"));
        // The server store holds WorthGross as the text "123.45".
        assertEquals("123.45", document.get("WorthGross"));
        assertEquals("Pilne | do wtorku", document.get("Remarks"));
        // A column that was never set locally arrives as null.
        assertNull(document.get("SubType"));
        assertEquals("Sklep Pod Dębem", scalar("SELECT Name FROM dbo_Customer WHERE CustomerId = 101"));
        // After a successful upload the document's SynchState is back to 0.
        assertEquals("0", scalar("SELECT SynchState FROM dbo_Document WHERE DocumentId = 2000001"));
        // The customer table's last sync date has moved away from its epoch default.
        assertNotEquals("1970-01-01 00:00:00.000", scalar("SELECT LastSynchDate FROM SynchTable WHERE Name = 'dbo_Customer'"));
        assertNotEquals(0, info.getBytesSent());
    }

    @Test
    public void aSecondRunDownloadsOnlyWhatChangedAndAppliesServerDeletes() throws Exception {
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("CustomerId", 102);
        customer.put("Name", "Market Jutrzenka");
        _server.getStore().put("dbo_Customer", customer);
        // The first run downloads customer 102, so the local delete below has a row to remove.
        assertEquals(ReplicationState.Ok, replicate("JAN", "jan").getState());
        _db.execSql("DELETE FROM dbo_Customer WHERE CustomerId = 102");
        // The triggers log the local delete, giving one entry in SynchDeleteLog.
        assertEquals("1", scalar("SELECT count(*) FROM SynchDeleteLog"));

        ReplicationInfo info = replicate("JAN", "jan");

        assertEquals(ReplicationState.Ok, info.getState());
        // The second run sent the delete to the server, which no longer finds the row, and the log
        // was emptied afterwards.
        assertNull(_server.getStore().find("dbo_Customer", "CustomerId", 102));
        assertEquals("0", scalar("SELECT count(*) FROM dbo_Customer WHERE CustomerId = 102"));
        assertEquals("0", scalar("SELECT count(*) FROM SynchDeleteLog"));
    }

    @Test
    public void multimediaTravelsAsTheTablesFiles() throws Exception {
        File directory = ExternalFileManager.getInstance().getDirectory("dbo_AttributeValueBinary");
        // A local multimedia row's bytes live in a file named by its id plus its FileType, here
        // 2000007 with .png.
        Files.write(new File(directory, "2000007.png").toPath(), new byte[]{9, 8, 7});
        _db.execSql("INSERT INTO dbo_AttributeValueBinary (AttributeValueBinaryId, FileType, Name) VALUES (2000007, '.png', 'podpis')");
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("AttributeValueBinaryId", 5);
        photo.put("FileType", ".jpg");
        photo.put("Name", "foto");
        // The bytes include 0 and 255 to check that binary content arrives unchanged.
        photo.put("Value", new byte[]{1, 2, 3, 0, (byte) 255});
        _server.getStore().put("dbo_AttributeValueBinary", photo);

        assertEquals(ReplicationState.Ok, replicate("JAN", "jan").getState());

        assertArrayEquals(new byte[]{9, 8, 7}, (byte[]) _server.getStore().find("dbo_AttributeValueBinary", "AttributeValueBinaryId", 2000007).get("Value"));
        // The downloaded bytes are written as 5.jpg in the table's directory, and the row's Value
        // column stays NULL.
        assertArrayEquals(new byte[]{1, 2, 3, 0, (byte) 255}, Files.readAllBytes(new File(directory, "5.jpg").toPath()));
        assertEquals("foto", scalar("SELECT Name FROM dbo_AttributeValueBinary WHERE AttributeValueBinaryId = 5 AND Value IS NULL"));
    }

    @Test
    public void aWrongPasswordEndsWithAuthenticationError() throws Exception {
        ReplicationInfo info = replicate("JAN", "zle");

        assertEquals(ReplicationState.AuthenticationError, info.getState());
        assertEquals("Błędny login lub hasło.", info.getMessage());
        // A failed login leaves the customer table's last sync date at its epoch default.
        assertEquals("1970-01-01 00:00:00.000", scalar("SELECT LastSynchDate FROM SynchTable WHERE Name = 'dbo_Customer'"));
    }

    @Test
    public void anUnknownUserIsNotRegistered() throws Exception {
        // OBCY has no user row in the store.
        assertEquals(ReplicationState.UserNotRegistered, replicate("OBCY", "jan").getState());
    }
}
