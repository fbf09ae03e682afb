/*
 * Tests the native SQLite3 wrapper and DataTableInfo, which reads column metadata. Each test opens
 * a new file in the cache directory and creates dbo_Sample with a two-column key and columns of
 * several declared types. The test methods check, in turn, how declared types map to DbType and
 * how key columns are marked, how binding by parameter name and reading by storage class
 * round-trip values, and how SQLite errors and rollback surface. close asserts after every test
 * that the database really closed.
 */
package ZallaTia.SQLite3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZallaTia.Data.ColumnInfo;
import ZallaTia.Data.DbType;
import ZallaTia.Data.TableInfo;

import android.database.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Date;

/** The JNI wrapper over libsqlite3 and the table metadata that replication builds its SQL from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataTableInfoTest {
    private final SQLite3 _db = SQLite3.getInstance();

    @Before
    public void open() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "native.sqlite");
        file.delete();
        _db.open(file.getPath());
        // The declared types exercise the mapping: INTEGER and SMALLINT become Integer, NVARCHAR
        // becomes Text, DECIMAL becomes Real, DATETIME becomes DateTime, BIT becomes Boolean,
        // IMAGE becomes Blob, and Extra, with no type, becomes NULL.
        _db.execSql("CREATE TABLE dbo_Sample (SampleId INTEGER NOT NULL, Line SMALLINT NOT NULL, Name NVARCHAR(50), "
                + "Price DECIMAL(18,2), Created DATETIME, Active BIT, Photo IMAGE, Extra, SynchState INTEGER DEFAULT 0, "
                + "PRIMARY KEY (SampleId, Line))");
    }

    @After
    public void close() {
        // close reports true and isOpen false, so the next test's open starts with no database
        // open.
        assertTrue(_db.close());
        assertFalse(_db.isOpen());
    }

    @Test
    public void readsColumnsTypesAndCompositeKeyFromPragma() throws Exception {
        assertTrue(_db.isOpen());
        TableInfo info = new DataTableInfo(_db).getTableInfo("dbo_Sample");
        assertEquals(9, info.size());
        DbType[] expected = {DbType.Integer, DbType.Integer, DbType.Text, DbType.Real, DbType.DateTime, DbType.Boolean,
                DbType.Blob, DbType.NULL, DbType.Integer};
        for (int i = 0; i < expected.length; i++)
            assertEquals(info.getColumnInfo(i).getName(), expected[i], info.getColumnInfo(i).getType());
        ColumnInfo line = info.getColumnInfo(1);
        assertEquals("Line", line.getName());
        assertTrue(line.isPrimaryKey());
        // Both columns of the composite key report isPrimaryKey, and a column outside the key does
        // not.
        assertTrue(info.getColumnInfo(0).isPrimaryKey());
        assertFalse(info.getColumnInfo(2).isPrimaryKey());
        assertFalse(_db.hasOpenStatement(1));
    }

    @Test
    public void bindsByNameAndReadsValuesByStorageClass() {
        long insert = _db.prepareStatement("INSERT INTO dbo_Sample (SampleId, Line, Name, Price, Created, Photo) "
                + "VALUES (@Id, @Line, @Name, @Price, @Created, @Photo)");
        // SQLite numbers parameters from 1, so index 0 means the name is not in the statement.
        assertEquals(0, _db.getParameterIndex(insert, "@Missing"));
        _db.bindIntValue(insert, _db.getParameterIndex(insert, "@Id"), 7);
        _db.bindIntValue(insert, _db.getParameterIndex(insert, "@Line"), 1);
        // Polish letters and a surrogate pair check that text outside the basic plane survives the
        // round trip.
        _db.bindStringValue(insert, _db.getParameterIndex(insert, "@Name"), "Zażółć gęślą jaźń \uD83D\uDE00");
        _db.bindDoubleValue(insert, _db.getParameterIndex(insert, "@Price"), 12.5);
        // Date(0) is the epoch; it is read back as local-time text, so the pattern below accepts
        // 1969 or 1970.
        _db.bindDateTimeValue(insert, _db.getParameterIndex(insert, "@Created"), new Date(0));
        // Offset 1 and length 3 bind only the bytes 1, 2, 3 of the array.
        _db.bindBlobValue(insert, _db.getParameterIndex(insert, "@Photo"), new byte[]{9, 1, 2, 3}, 1, 3);
        assertTrue(_db.executeStatement(insert));
        _db.closeStatement(insert);

        // Active was never inserted, so its aliased Flag column is NULL.
        long select = _db.prepareStatement("SELECT SampleId, Name, Price, Photo, Active AS Flag, Created FROM dbo_Sample");
        assertEquals("Flag", _db.getColumnName(select, 4));
        // An unknown column name gives -1, unlike the 0 that an unknown parameter gives.
        assertEquals(-1, _db.getColumnIndex(select, "Unknown"));
        assertTrue(_db.nextStep(select));
        // getValue returns the Java type that matches the storage class: Integer, String, Double,
        // byte[], or null for NULL.
        assertEquals(Integer.valueOf(7), _db.getValue(select, 0));
        assertEquals("Zażółć gęślą jaźń \uD83D\uDE00", _db.getValue(select, 1));
        assertEquals(Double.valueOf(12.5), _db.getValue(select, 2));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) _db.getValue(select, 3));
        assertTrue(_db.isNull(select, 4));
        assertNull(_db.getValue(select, 4));
        assertTrue(_db.getStringValue(select, 5).matches("19[67]\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.000"));
        assertFalse(_db.nextStep(select));
        _db.closeStatement(select);
    }

    @Test
    public void reportsSqliteErrorsAsSqlException() {
        try {
            // A failed prepare throws SQLException carrying SQLite's message.
            _db.prepareStatement("SELECT * FROM NoSuchTable");
            fail();
        } catch (SQLException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("no such table: NoSuchTable"));
        }
        _db.execSql("INSERT INTO dbo_Sample (SampleId, Line) VALUES (1, 1)");
        try {
            // This repeats the key (1, 1) that was just inserted, so the unique constraint fails.
            _db.execSql("INSERT INTO dbo_Sample (SampleId, Line) VALUES (1, 1)");
            fail();
        } catch (SQLException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("UNIQUE constraint failed"));
        }
        _db.beginTransaction("test");
        _db.execSql("DELETE FROM dbo_Sample");
        // The rollback undoes the delete, so the count below is still 1.
        _db.rollbackTransaction();
        long count = _db.prepareStatement("SELECT count(*) FROM dbo_Sample");
        assertTrue(_db.nextStep(count));
        assertEquals(1, _db.getIntValue(count, 0));
        _db.closeStatement(count);
    }
}
