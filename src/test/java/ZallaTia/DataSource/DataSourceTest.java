/*
 * Tests a list data source over tax rows read from an on-device database. Before each test the
 * database file is deleted, dbo_Tax is recreated and four taxes are inserted, one of them
 * inactive. The rows then reach DataSource in one of two ways: the first test hands them over with
 * setItems, and the second returns them from a provider lambda that load calls. The first test
 * checks that an AttributeListView grouped by Rate shows the rows without reordering the source.
 * The second checks that a reload keeps the sort, clears the selection and passes the context data
 * to the provider, and that filters set on the row collection change the count.
 */
package ZallaTia.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.AttributeList.AttributeListView;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.Filter.FilterFactory;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.query.TaxListQuery;

/** A list's data source over rows the app's list query reads from the database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataSourceTest {
    /**
     * Setup and teardown both ask DataBaseManager for the manager by this name, so they reach the
     * same connector.
     */
    private static final String DatabaseName = "wapromobile.sqlite";
    private Context _context;
    private IDbConnector _connector;

    @Before
    public void createTaxes() {
        _context = RuntimeEnvironment.getApplication();
        // Removes the file from the previous run, so the create table below does not meet an
        // existing table and the rows are exactly the four inserted here.
        _context.getDatabasePath(DatabaseName).delete();
        _connector = DataBaseManager.getInstance(_context).getDbManager(DatabaseName).getDbConnector();
        _connector.executeNonQuery("create table dbo_Tax (TaxId INTEGER PRIMARY KEY, VatCodeId INTEGER, Name TEXT, Rate REAL, Active BIT, Sort INTEGER)");
        // Each row is TaxId, Name, Rate, Active, Sort; the fourth tax has Active 0, which is why
        // the active list holds three rows until it is switched on.
        Object[][] taxes = {{1, "23", 23.0, 1, 3}, {2, "8", 8.0, 1, 2}, {3, "zw", 0.0, 1, 1}, {4, "7", 7.0, 0, 4}};
        for (Object[] tax : taxes) {
            DbExecuteSingleQuery insert = new DbExecuteSingleQuery();
            // VatCodeId is filled from the same @TaxId parameter, so each tax's VatCodeId equals
            // its id.
            insert.setQueryTemplate("insert into dbo_Tax (TaxId, VatCodeId, Name, Rate, Active, Sort) values (@TaxId, @TaxId, @Name, @Rate, @Active, @Sort)");
            // Parameters are bound by name, and Active is sent as DbType.Boolean with the integers
            // 1 or 0.
            insert.setParameterList(Arrays.asList(new DbParameterSingleValue("@TaxId", DbType.Integer, tax[0]),
                    new DbParameterSingleValue("@Name", DbType.Text, tax[1]), new DbParameterSingleValue("@Rate", DbType.Real, tax[2]),
                    new DbParameterSingleValue("@Active", DbType.Boolean, tax[3]), new DbParameterSingleValue("@Sort", DbType.Integer, tax[4])));
            _connector.executeNonQuery(insert);
        }
    }

    @After
    public void close() {
        DataBaseManager.getInstance(_context).getDbManager(DatabaseName).destroyDbConnector();
    }

    private DataTable activeTaxes() {
        // The tests expect only the active taxes back, in the order zw, 8, 23.
        return _connector.executeDataTable(new TaxListQuery(null));
    }

    /**
     * Collects the Name column in iteration order, so the assertions check order as well as
     * content.
     */
    private static List<String> names(Iterable<DataRow> rows) {
        List<String> result = new ArrayList<>();
        for (DataRow row : rows)
            result.add(row.getValueAsString("Name"));
        return result;
    }

    @Test
    public void attributeListShowsTheRowsSortedByItsGroupColumn() throws Exception {
        DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
        // The rows are set directly, so the null provider passed above is never called here.
        dataSource.setItems(new Data(activeTaxes()));
        assertEquals(Arrays.asList("zw", "8", "23"), names(dataSource.getDataRowCollection()));

        AttributeListView view = new AttributeListView(_context);
        view.setGroupBy("Rate");
        view.setNameMapping("Name");
        view.setValueMapping("Rate");
        view.setDataSource(dataSource);
        // refresh builds the adapter from the data source, using the grouping and mappings set
        // just above.
        view.refresh(null);

        // The view's adapter is a header wrapper, and unwrapping it gives the items built from the
        // data source.
        ListAdapter adapter = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            DisplayItem item = (DisplayItem) adapter.getItem(i);
            // Only items of display type 1 are collected, and these carry a data row; items of any
            // other type are skipped.
            if (item.getDisplayItemType() == 1)
                shown.add(item.getDataRow().getValueAsString("Name") + "=" + item.getDataRow().getValueAsString("Rate"));
        }
        // Rates come from a REAL column, so they print as doubles such as 0.0.
        assertEquals(Arrays.asList("zw=0.0", "8=8.0", "23=23.0"), shown);
        // Grouping in the view leaves the data source's own collection in its original order.
        assertEquals(Arrays.asList("zw", "8", "23"), names(dataSource.getDataRowCollection()));
    }

    @Test
    public void loadReadsThroughTheProviderKeepsTheSortAndForgetsTheSelection() throws Exception {
        List<EntityData> contexts = new ArrayList<>();
        // The provider records every context it receives and returns a fresh query result on each
        // call; TaxId is given as the key column.
        DataSource dataSource = new DataSource(new RepositoryIdentity(7), 1, (identity, sourceId, contextData, specification) -> {
            contexts.add(contextData);
            return new Data(activeTaxes());
        }, Collections.singletonList("TaxId"), null);
        EntityData context = new EntityData();
        context.setValue(new Entity(1), "Active", 1);
        // The context set here is what load hands to the provider.
        dataSource.setContextData(context);
        dataSource.load();
        assertEquals(3, dataSource.getCount());

        SortManager byNameDescending = new SortManager();
        byNameDescending.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Descending));
        // Names are compared as text, so descending order gives zw, 8, 23, because "8" sorts above
        // "23".
        dataSource.sort(byNameDescending);
        assertEquals(Arrays.asList("zw", "8", "23"), names(dataSource.getDataRowCollection()));

        DataRow eight = dataSource.getDataRowCollection().get(1);
        dataSource.addSelectedItem(eight);
        // Adding the same row twice still leaves a single selected entry.
        dataSource.addSelectedItem(eight);
        assertEquals(1, dataSource.getSelectedItems().size());
        // The row "8" has TaxId 2, so removing id 2 in the TaxId column leaves nothing selected.
        dataSource.deleteSelectedIdItem(2, "TaxId");
        assertFalse(dataSource.isAnySelectedItem());
        // The row is selected again so the next load can be shown to clear it.
        dataSource.addSelectedItem(eight);

        // Activating the fourth tax makes the second load return four rows, which shows that load
        // queries again.
        _connector.executeNonQuery("update dbo_Tax set Active = 1 where TaxId = 4");
        dataSource.load();
        // The provider ran once per load, and each time it received the same context object.
        assertEquals(Arrays.asList(context, context), contexts);
        assertFalse(dataSource.isAnySelectedItem());
        // The sort survives the reload: the new "7" falls between "8" and "23" in descending text
        // order.
        assertEquals(Arrays.asList("zw", "8", "7", "23"), names(dataSource.getDataRowCollection()));

        // The filter is set on the row collection itself, and getCount reflects it, with two rows
        // expected to pass.
        dataSource.getDataRowCollection().setFilters(Collections.singletonList(
                FilterFactory.getFilter("Rate", FilterOperation.IsGreaterThan, new FilterValue("5"), null, null)));
        assertEquals(2, dataSource.getCount());
        assertTrue(dataSource.hasElements());
    }
}
