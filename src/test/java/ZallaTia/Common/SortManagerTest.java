/*
 * Builds a five-row table with a Name text column and a Worth number column, sorts its rows with
 * two specifications and compares the resulting order as "name/worth" strings.
 */
package ZallaTia.Common;

import static org.junit.Assert.assertEquals;

import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** List rows are sorted by the specifications in order, Polish names alphabetically. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortManagerTest {

    @Test
    public void rowsAreSortedByNameThenByDescendingWorth() {
        DataTable table = new DataTable();
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("Worth"));
        table.loadColumns(columns);
        // The rows mix a Polish capital Ż, a Polish ł, two names differing only in case, and a
        // null name.
        table.loadDataRow(new Object[]{"Żuk", 1.0});
        table.loadDataRow(new Object[]{"łódź", 5.0});
        table.loadDataRow(new Object[]{"Lis", 2.0});
        table.loadDataRow(new Object[]{"lis", 7.5});
        table.loadDataRow(new Object[]{null, 3.0});

        SortManager sortManager = new SortManager();
        // Name is the first key; Worth only orders rows whose names compare equal.
        sortManager.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));
        sortManager.add(new SortSpecification(new ElementDescription("Worth"), SortDirection.Descending));
        sortManager.sort(table.getRows());

        List<String> order = new ArrayList<>();
        for (DataRow row : table.getRows())
            order.add(row.getValueAsObject("Name") + "/" + row.getValueAsObject("Worth"));
        // The null name comes first and ł follows l. The two lis rows are ordered by Worth
        // descending, 7.5 before 2.0. Ż comes last.
        assertEquals("[null/3.0, lis/7.5, Lis/2.0, łódź/5.0, Żuk/1.0]", order.toString());
    }
}
