/*
 * Gives each test a new database file built from the schema script, with one connector that
 * DataBaseManager hands out for the file name. After each test the connector is destroyed and the
 * native SQLite3 singleton must report no open database. Queries go in either as plain SQL strings
 * or as DbExecuteSingleQuery objects that hold a template with @-named parameters and a list of
 * typed values. The tests cover parameter binding, results as a table, a row, a scalar or a
 * reader, column lookup, a reader nested inside another, and nested transactions.
 */
package ZallaTia.Data.SqlClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;
import android.database.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.query.ProductTypeListQuery;
import pl.zallatia.android.wapromobile.repository.query.SignedLocationsListQuery;

/**
 * The connector the repositories get from DataBaseManager, on the app's own schema
 * (assets/db/schema.sql) and the native SQLite library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQLiteDbConnectorTest {
    /**
     * Setup and teardown both use this file name with DataBaseManager, so they reach the same
     * manager.
     */
    private static final String DatabaseName = "wapromobile.sqlite";
    private Context _context;
    private IDbConnector _connector;

    @Before
    public void createSchema() throws Exception {
        _context = RuntimeEnvironment.getApplication();
        // The file is deleted before getDbConnector, so the connector opens an empty database and
        // the script creates every table fresh.
        _context.getDatabasePath(DatabaseName).delete();
        _connector = DataBaseManager.getInstance(_context).getDbManager(DatabaseName).getDbConnector();
        String script = new String(Files.readAllBytes(Paths.get("src/main/assets/db/schema.sql")), StandardCharsets.UTF_8);
        for (String statement : script.split("(?m)^\\s*GO\\s*$"))
            if (!statement.trim().isEmpty())
                _connector.executeNonQuery(statement);
    }

    @After
    public void close() {
        DataBaseManager.getInstance(_context).getDbManager(DatabaseName).destroyDbConnector();
        // Checks that destroyDbConnector also closed the native handle, so the next test starts
        // with no database open.
        assertFalse(SQLite3.getInstance().isOpen());
    }

    /**
     * Each DbParameterSingleValue carries the @-name used in the template, a DbType and the value
     * to bind.
     */
    private void insertUnit(int id, String name) {
        DbExecuteSingleQuery insert = new DbExecuteSingleQuery();
        insert.setQueryTemplate("insert into dbo_Unit (UnitId, Name) values (@UnitId, @Name)");
        insert.setParameterList(Arrays.asList(new DbParameterSingleValue("@UnitId", DbType.Integer, id),
                new DbParameterSingleValue("@Name", DbType.Text, name)));
        _connector.executeNonQuery(insert);
    }

    private Object unitCount() {
        // executeScalar returns a plain Object. The asserts compare it with the int 2 boxed to
        // Integer, so count(*) is expected back as an Integer.
        return _connector.executeScalar("select count(*) from dbo_Unit");
    }

    @Test
    public void listQueriesBindTheirNamedParametersAndFillADataTable() {
        // The manager returns the same connector instance on a second request.
        assertSame(_connector, DataBaseManager.getInstance(_context).getDbManager(DatabaseName).getDbConnector());
        insertUnit(1, "szt.");
        // A multi-row VALUES list goes through executeNonQuery as one statement.
        _connector.executeNonQuery("insert into dbo_Location (LocationId, Name) values (10, 'Regał A'), (11, 'Półka 2')");
        _connector.executeNonQuery("insert into dbo_LocationTree (LocationId, ParentLocationId) values (10, null), (11, 10)");
        _connector.executeNonQuery("insert into dbo_LocationUnit (LocationUnitId, LocationId, UnitId, ProductId) values (100, 11, 1, 5), (101, 10, 1, 6)");

        EntityData context = new EntityData();
        // The query reads ProductId 5 from this EntityData. Only location 11 is assigned to
        // product 5, through LocationUnit row 100, so one row is expected.
        context.setValue(new Entity(1), "ProductId", 5);
        DataTable locations = _connector.executeDataTable(new SignedLocationsListQuery(context));
        assertEquals(1, locations.getRows().size());
        DataRow row = locations.getRows().get(0);
        // Name and FullName both hold the path through the location tree, root first and each part
        // after a slash: parent 10, then child 11.
        assertEquals("/Regał A/Półka 2", row.getValueAsString("Name"));
        assertEquals("/Regał A/Półka 2", row.getValueAsString("FullName"));
        assertEquals("szt.", row.getValueAsString("Unit"));
        assertEquals(Integer.valueOf(100), row.getValueAsInt("LocationUnitId"));
        // Asking for a column the query does not return gives null rather than an exception.
        assertNull(row.getValueAsObject("NoSuchColumn"));

        DataTable types = _connector.executeDataTable(new ProductTypeListQuery(null));
        // The product-type rows come from the schema script itself, since nothing was inserted
        // into that table: six rows, the second named Usługa.
        assertEquals(6, types.getRows().size());
        assertEquals("Usługa", types.getRows().get(1).getValueAsString("Name"));
        // executeOneRow returns the first row of the result, whose ProductTypeId is 0.
        DataRow service = _connector.executeOneRow(new ProductTypeListQuery(null));
        assertEquals(Integer.valueOf(0), service.getValueAsInt("ProductTypeId"));

        DbExecuteSingleQuery none = new DbExecuteSingleQuery();
        none.setQueryTemplate("select Name from dbo_Unit where UnitId = @UnitId");
        none.setParameterList(Collections.singletonList(new DbParameterSingleValue("@UnitId", DbType.Integer, 99)));
        // A parameter whose name does not occur in the template is added as well and causes no
        // error.
        none.addParameterListWithValue(Collections.singletonList(new DbParameterSingleValue("@NotInQuery", DbType.Text, "x")));
        // No unit 99 exists, so both executeOneRow and executeScalar return null for the empty
        // result.
        assertNull(_connector.executeOneRow(none));
        assertNull(_connector.executeScalar(none));
    }

    @Test
    public void readerReadsTypedValuesByOrdinalAndNullsForUnknownColumns() {
        DbExecuteSingleQuery insert = new DbExecuteSingleQuery();
        // WorthGross goes in as a BigDecimal tagged DbType.Text, Paid as a Boolean and PaymentDate
        // as a DateTime. WorthPayments is not inserted and stays null.
        insert.setQueryTemplate("insert into dbo_Bill (BillId, Number, WorthGross, Paid, PaymentDate) values (@BillId, @Number, @WorthGross, @Paid, @PaymentDate)");
        Date paymentDate = new GregorianCalendar(2025, Calendar.MARCH, 31, 14, 5, 6).getTime();
        insert.setParameterList(Arrays.asList(new DbParameterSingleValue("@BillId", DbType.Integer, 7),
                new DbParameterSingleValue("@Number", DbType.Text, "FV 1/2025"),
                new DbParameterSingleValue("@WorthGross", DbType.Text, new BigDecimal("123.45")),
                new DbParameterSingleValue("@Paid", DbType.Boolean, true),
                new DbParameterSingleValue("@PaymentDate", DbType.DateTime, paymentDate)));
        _connector.executeNonQuery(insert);

        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        select.setQueryTemplate("select BillId, Number, WorthGross, Paid, PaymentDate, WorthPayments from dbo_Bill where Number = @Number");
        select.setParameterList(Collections.singletonList(new DbParameterSingleValue("@Number", DbType.Text, "FV 1/2025")));
        IDataReader reader = _connector.executeReader(select);
        // On this reader nextResult moves to the first row. It returns false once no row is left,
        // as the later call shows.
        assertTrue(reader.nextResult());
        // getOrdinal gives the column's index in the select list, and the typed getters take that
        // index.
        assertEquals(Integer.valueOf(7), reader.getInt32(reader.getOrdinal("BillId")));
        assertEquals(new BigDecimal("123.45"), reader.getReal(reader.getOrdinal("WorthGross")));
        // The same column reads back as the BigDecimal 123.45 through getReal and as exactly
        // 123.45 as a double, so the stored text round-trips without rounding.
        assertEquals(Double.valueOf(123.45), reader.getDouble(reader.getOrdinal("WorthGross")), 0.0);
        assertEquals(Boolean.TRUE, reader.getBoolean(reader.getOrdinal("Paid")));
        // The date read back equals the one written. It has no milliseconds, so a format that
        // stores whole seconds already keeps it exact.
        assertEquals(paymentDate, reader.getDateTime(reader.getOrdinal("PaymentDate")));
        // Column lookup ignores case: number finds Number at index 1.
        assertEquals(1, reader.getOrdinal("number"));
        assertTrue(reader.isDBNull(reader.getOrdinal("WorthPayments")));
        assertNull(reader.getReal(reader.getOrdinal("WorthPayments")));
        // An unknown column gives ordinal -1, and at -1 the reader reports a DB null and a null
        // string instead of throwing.
        assertEquals(-1, reader.getOrdinal("Remarks"));
        assertTrue(reader.isDBNull(-1));
        assertNull(reader.getString(-1));

        // A second reader opened inside the first keeps its own column names.
        IDataReader inner = _connector.executeReader(new ProductTypeListQuery(null));
        // The inner reader finds Name at index 1 in its own select list, while the outer select
        // has no Name column at all.
        assertTrue(inner.read());
        assertEquals(1, inner.getOrdinal("Name"));
        assertEquals("Towar", inner.getString(inner.getOrdinal("Name")));
        inner.close();
        // The outer reader is still on its row after the inner one has been read and closed.
        assertEquals("FV 1/2025", reader.getString(reader.getOrdinal("Number")));
        // Only one bill matches, so the next move finds no row and returns false.
        assertFalse(reader.nextResult());
        reader.close();
        // The sum of the text-bound value comes back as a Double within 0.001 of 123.45.
        assertEquals(1.0 * 123.45, (Double) _connector.executeScalar("select sum(WorthGross) from dbo_Bill"), 0.001);
    }

    @Test
    public void nestedTransactionsCommitAndRollBackOnlyTheirOwnWork() {
        // Units 1, 2 and 3 are inserted under this outer transaction, and each inner one covers
        // part of the work.
        _connector.beginTransaction("outer");
        insertUnit(1, "szt.");
        _connector.beginTransaction("inner commit");
        insertUnit(2, "kg");
        _connector.commitTransaction();
        _connector.beginTransaction("inner rollback");
        insertUnit(3, "l");
        _connector.rollbackTransaction();
        try {
            // Inserting unit 1 again breaks the key and throws SQLException. The catch rolls back
            // only this inner transaction, so the outer one stays open and usable.
            _connector.beginTransaction("inner failing");
            insertUnit(1, "duplicate");
            fail();
        } catch (SQLException ex) {
            _connector.rollbackTransaction();
        }
        // Two units remain: 1 from the outer scope and 2 from the committed inner transaction.
        // Unit 3 was rolled back and the duplicate never landed.
        assertEquals(2, unitCount());
        // Committing the outer transaction keeps both units.
        _connector.commitTransaction();
        assertEquals(2, unitCount());

        _connector.beginTransaction("outer rolled back");
        insertUnit(4, "opak.");
        _connector.beginTransaction("inner");
        insertUnit(5, "m");
        _connector.commitTransaction();
        // The inner commit did not make unit 5 permanent: rolling back the outer transaction drops
        // both 4 and 5.
        _connector.rollbackTransaction();
        assertEquals(2, unitCount());
        List<String> names = Arrays.asList("szt.", "kg");
        // Reading the names in UnitId order shows that units 1 and 2 are the ones kept.
        DataTable units = _connector.executeDataTable(queryOf("select Name from dbo_Unit order by UnitId"));
        for (int i = 0; i < names.size(); i++)
            assertEquals(names.get(i), units.getRows().get(i).getValueAsString("Name"));

        // A rollback after a begin that never happened changes nothing.
        _connector.rollbackTransaction();
        assertEquals(2, unitCount());
    }

    /**
     * Wraps plain SQL with no parameters for methods that take a query object.
     */
    private static DbExecuteSingleQuery queryOf(String sql) {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(sql);
        return query;
    }
}
