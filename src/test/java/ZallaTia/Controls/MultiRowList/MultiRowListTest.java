/*
 * Builds a four-customer list with a Name column and a second-level City column tied to Name,
 * loaded from an in-memory source. It then checks Polish sort order in both directions and a City
 * filter and its removal. It also checks the width and height of a laid-out row, and how clicks
 * select rows with and without multi-selection. setUp rebuilds and refreshes the list before each
 * test, so no test sees another's sort, filter or selection.
 */
package ZallaTia.Controls.MultiRowList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Screens;

/**
 * The customer list as CustomersListActivity drives it: rows come from the data source, sort
 * follows SortParameters (Polish alphabetical order, descending reversed), column filters keep
 * only matching rows, and a click in multi-selection mode toggles the row's selection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiRowListTest {

    private MultiRowList _list;

    @Before
    public void setUp() throws Exception {
        DisplayMeasure.getInstance().initialize(1f);
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        DataTable table = new DataTable();
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("CustomerId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("City"));
        table.loadColumns(columns);
        // Names start with Ż, Ć, D and C, and two customers share Kraków, so sort and filter
        // results differ from load order.
        table.loadDataRow(new Object[] {1, "Żabka", "Kraków"});
        table.loadDataRow(new Object[] {2, "Ćma sp. z o.o.", "Łódź"});
        table.loadDataRow(new Object[] {3, "Dąb", "Kraków"});
        table.loadDataRow(new Object[] {4, "Celina", "Gdańsk"});

        ColumnsData columnsData = new ColumnsData();
        TextColumn name = new TextColumn();
        name.setFieldMapping("Name");
        name.setLevel(1);
        columnsData.addColumn(name);
        // The row test expects this column's text to get more than 100 px of a 480 px row.
        TextColumn city = new TextColumn();
        city.setFieldMapping("City");
        city.setLevel(2);
        city.setParentMapping("Name");
        city.setWidth(-1);
        columnsData.addColumn(city);

        _list = new MultiRowList(context, null, ListType.Normal, false);
        _list.addColumnCollection(columnsData);
        // The loader ignores its arguments and always returns the table built above.
        _list.setDataSource(new DataSource(new RepositoryIdentity(1), 1, (identity, sourceId, contextData, specification) -> new Data(table)));
        // Rows are loaded here, before any sort or filter in the tests.
        _list.refresh(null);
    }

    /**
     * Reads the Name of each adapter item in display order, so the result reflects sorting and
     * filtering.
     */
    private List<String> shownNames() {
        ListAdapter adapter = ((ListView) _list.getListView()).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((DataRow) adapter.getItem(i)).getValueAsString("Name"));
        return names;
    }

    @Test
    public void sortFollowsPolishAlphabeticalOrderAndDirection() {
        _list.setSortParameters(new SortParameters("Name", SortDirection.Ascending));
        _list.sort();
        // Ć sorts after C and before D, and Ż last, as Polish alphabetical order places them.
        assertEquals(List.of("Celina", "Ćma sp. z o.o.", "Dąb", "Żabka"), shownNames());

        _list.setSortParameters(new SortParameters("Name", SortDirection.Descending));
        _list.sort();
        // Descending is exactly the reverse of the ascending order.
        assertEquals(List.of("Żabka", "Dąb", "Ćma sp. z o.o.", "Celina"), shownNames());
    }

    @Test
    public void columnFilterKeepsMatchingRowsUntilCleared() {
        _list.setFilterValue("City", FilterOperation.Contains, new FilterValue("Kraków"));
        _list.filter();
        // Only customers 1 and 3 are in Kraków; they keep their load order.
        assertEquals(List.of("Żabka", "Dąb"), shownNames());
        assertEquals(2, _list.getItemCount());

        // A FilterValue holding null removes the City filter, so all four rows come back.
        _list.setFilterValue("City", FilterOperation.Contains, new FilterValue(null));
        _list.filter();
        assertEquals(4, _list.getItemCount());
    }

    @Test
    public void aRowShowsTheColumnsOfItsColumnOnTheirLineAtTheirNaturalHeight() {
        ListView view = (ListView) _list.getListView();
        // The first row's view is created without a recycled view, measured at an exact 480 px
        // width with unbounded height, then laid out.
        View row = view.getAdapter().getView(0, null, view);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        // Finds the view showing row 0's City text.
        View city = Screens.findByText(row, ((DataRow) view.getAdapter().getItem(0)).getValueAsString("City"));
        assertTrue(city.getWidth() > 100);
        assertTrue(row.getHeight() < 100);
    }

    @Test
    public void clickTogglesSelectionOnlyInMultiSelectionMode() {
        ListView view = (ListView) _list.getListView();
        // Without multi-selection, two clicks on different rows leave a single selected item.
        view.performItemClick(null, 0, 0);
        view.performItemClick(null, 1, 1);
        assertEquals(1, _list.getSelectedItems().size());

        // In multi-selection mode a click adds row 0 to the selection kept from before, giving 2,
        // and a second click on it removes it again.
        _list.setMultiChoiceCheckBoxEnabled(true, false);
        view.performItemClick(null, 0, 0);
        assertEquals(2, _list.getSelectedItems().size());
        view.performItemClick(null, 0, 0);
        assertEquals(1, _list.getSelectedItems().size());
    }
}
