/*
 * Builds a small in-memory data table, sets exactly one FilterFactory filter on its rows at a
 * time, and lists the Number column of the rows that filteredIterator yields. Each call to numbers
 * replaces the previous filter rather than adding to it. The filters decide which rows are listed;
 * the collection itself keeps every row.
 */
package ZallaTia.Data.Filter;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** The list filters the list screens apply to the rows of their data table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterFactoryTest {

    /**
     * Three rows with their dates stored as text. The third row has a null Customer and a Level of
     * 1, and the last two dates fall on either side of midnight between the 15th and the 16th.
     */
    private static DataRowCollection documents() {
        DataTable table = new DataTable();
        DataColumnCollection columns = new DataColumnCollection();
        for (String name : new String[]{"Number", "IssueDate", "Customer", "Level"})
            columns.add(new DataColumn(name));
        table.loadColumns(columns);
        table.loadDataRow(new Object[]{"FV 1/2025", "2025-03-01 09:00:00.000", "Żabka Sp. z o.o.", 0});
        table.loadDataRow(new Object[]{"FV 2/2025", "2025-03-15 23:59:59.999", "Hurtownia Łódź", 0});
        table.loadDataRow(new Object[]{"PA 3/2025", "2025-03-16 00:00:00.000", null, 1});
        return table.getRows();
    }

    /**
     * Passes null as getFilter's fourth argument. A non-null grouping names the column that holds
     * each row's level.
     */
    private static List<String> numbers(DataRowCollection rows, String mapping, FilterOperation operation, FilterValue value, String grouping) {
        rows.setFilters(Collections.singletonList(FilterFactory.getFilter(mapping, operation, value, null, grouping)));
        List<String> result = new ArrayList<>();
        for (DataRow row : rows.filteredIterator())
            result.add(row.getValueAsString("Number"));
        return result;
    }

    @Test
    public void textFiltersIgnoreCaseAndSkipMissingValues() {
        DataRowCollection rows = documents();
        // fv matches FV, so StartsWith ignores case.
        assertEquals(Arrays.asList("FV 1/2025", "FV 2/2025"), numbers(rows, "Number", FilterOperation.StartsWith, new FilterValue("fv"), null));
        // Mixed-case Polish letters still match, so the case folding also covers letters outside
        // ASCII. The row whose Customer is null is left out, not an error.
        assertEquals(Collections.singletonList("FV 2/2025"), numbers(rows, "Customer", FilterOperation.Contains, new FilterValue("łÓDŹ"), null));
        assertEquals(Collections.singletonList("FV 1/2025"), numbers(rows, "Customer", FilterOperation.EndsWith, new FilterValue("O.O."), null));
        // Level holds the integer 1, while the filter value is the string 1 here and the integer 1
        // on the next line, so equality works across the two types.
        assertEquals(Collections.singletonList("PA 3/2025"), numbers(rows, "Level", FilterOperation.IsEqualTo, new FilterValue("1"), null));
        assertEquals(Arrays.asList("FV 1/2025", "FV 2/2025"), numbers(rows, "Level", FilterOperation.IsNotEqualTo, new FilterValue(1), null));
        // Rows of a higher grouping level always stay visible.
        assertEquals(Arrays.asList("FV 2/2025", "PA 3/2025"), numbers(rows, "Customer", FilterOperation.Contains, new FilterValue("hurt"), "Level"));
        // All three rows are still in the collection after five filters.
        assertEquals(3, rows.size());
    }

    @Test
    public void betweenComparesStoredDatesByDayWhenAskedTo() {
        // The bounds are noon on the 1st and 08:00 on the 15th. A plain time compare excludes
        // 09:00 on the 1st and 23:59 on the 15th, while a compare by day keeps both.
        Date from = new GregorianCalendar(2025, Calendar.MARCH, 1, 12, 0).getTime();
        Date to = new GregorianCalendar(2025, Calendar.MARCH, 15, 8, 0).getTime();
        FilterValue byDay = new FilterValue(new Object[]{from, to});
        byDay.setTimeDateFormat(TimeDateFormat.Date);
        DataRowCollection rows = documents();
        assertEquals(Arrays.asList("FV 1/2025", "FV 2/2025"), numbers(rows, "IssueDate", FilterOperation.Between, byDay, null));
        // Without the Date format the same bounds match no row: 09:00 is before noon, 23:59 is
        // after 08:00, and the 16th is outside either way.
        assertEquals(Collections.emptyList(), numbers(rows, "IssueDate", FilterOperation.Between, new FilterValue(new Object[]{from, to}), null));

        // A row edited on the screen is not hidden by the filter.
        rows.get(2).setValue("Customer", "Nowy");
        // The edited third row is listed, although its date of 16 March lies outside the range.
        assertEquals(Collections.singletonList("PA 3/2025"), numbers(rows, "IssueDate", FilterOperation.Between, new FilterValue(new Object[]{from, to}), null));
    }
}
