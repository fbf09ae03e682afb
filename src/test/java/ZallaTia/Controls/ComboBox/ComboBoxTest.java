/*
 * Builds warehouse combo boxes over in-memory data sources. It checks auto-selection of a single
 * row, selection by value, picking in the Robolectric choice dialog, reopening with a business
 * filter, and clearing after a refresh. Every selection notification is appended to _events as
 * "selected:" plus the value, so each test compares the exact sequence of notifications.
 */
package ZallaTia.Controls.ComboBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;

/**
 * A dictionary combo as CardActivityHelper builds it (name shown, id as value): a single row is
 * picked at once (and the selection listeners told), a value selects its row's text, and picking
 * a row in the choice window changes the value and notifies the selection listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComboBoxTest {

    private Activity _activity;
    /**
     * Filled by the listener added in warehouseCombo; it starts empty in each test because JUnit
     * builds a new instance per test.
     */
    private final List<String> _events = new ArrayList<>();

    @Before
    public void setUp() {
        DisplayMeasure.getInstance().initialize(1f);
        // A started activity is needed so the combo's choice dialog can be shown over it.
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
        _activity.setTheme(R.style.AppTheme);
    }

    /**
     * The loader ignores its arguments and always returns the given table, and load() runs before
     * the source is attached. The listener and setSelectFirstItemIfOnlyOne come before
     * setDataSource: theOnlyRowIsSelectedAtOnce asserts right after this returns, so the
     * auto-selection and its event must already happen while the source is set.
     */
    private ComboBox warehouseCombo(Object[]... rows) throws Exception {
        DataTable table = table(rows);
        DataSource dataSource = new DataSource(new RepositoryIdentity(1), 1, (identity, sourceId, contextData, specification) -> new Data(table));
        dataSource.load();

        ComboBox combo = new ComboBox(_activity);
        combo.setLabelText("Magazyn");
        combo.addOnSelectedChanged(() -> _events.add("selected:" + combo.getSelectedValue()));
        ComboBoxManager manager = combo.getManager();
        manager.setListType(ComboBoxContentFactory.ListType.List);
        manager.setColumnMapping("Name");
        manager.setValueMapping("WarehouseId");
        manager.setSelectFirstItemIfOnlyOne(true);
        manager.setDataSource(dataSource);
        return combo;
    }

    @Test
    public void theOnlyRowIsSelectedAtOnce() throws Exception {
        ComboBox combo = warehouseCombo(new Object[] {7, "Magazyn główny"});

        // 7 is the WarehouseId (value mapping), while the field shows the Name (column mapping).
        assertEquals(7, combo.getSelectedValue());
        assertEquals("Magazyn główny", combo.getText().toString());
        assertEquals(List.of("selected:7"), _events);
    }

    @Test
    public void aValueSelectsItsRowAndClearingEmptiesTheField() throws Exception {
        ComboBox combo = warehouseCombo(new Object[] {1, "Kraków"}, new Object[] {2, "Łódź"});
        // With two rows nothing is chosen automatically, and no event is recorded.
        assertNull(combo.getSelectedValue());

        combo.setSelectedValue(2);
        assertEquals("Łódź", combo.getSelectedText());

        combo.clear();
        assertNull(combo.getSelectedValue());
        assertEquals("", combo.getText().toString());
        // setSelectedValue(2) and clear each notify once, the second time with null.
        assertEquals(List.of("selected:2", "selected:null"), _events);
    }

    @Test
    public void pickingARowInTheChoiceWindowChangesTheValue() throws Exception {
        ComboBox combo = warehouseCombo(new Object[] {1, "Kraków"}, new Object[] {2, "Łódź"});

        combo.click();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Position and id 1 pick the second row, Łódź.
        list.performItemClick(null, 1, 1);

        assertEquals(2, combo.getSelectedValue());
        assertEquals("Łódź", combo.getText().toString());
        assertEquals(List.of("selected:2"), _events);
    }

    @Test
    public void aComboWithAFilterOpensASecondTime() throws Exception {
        ComboBox combo = warehouseCombo(new Object[] {1, "Kraków"}, new Object[] {2, "Łódź"});
        ComboBox region = new ComboBox(_activity);
        // An unloaded region combo is added as a filter; the window must still open a second time
        // after the first one is dismissed, and list both rows.
        combo.getManager().addBusinessFilter(region);

        combo.click();
        ShadowDialog.getLatestDialog().dismiss();
        combo.click();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, findList(dialog.getWindow().getDecorView()).getCount());
    }

    @Test
    public void aRefreshWithoutTheChosenRowClearsTheValueForTheListeners() throws Exception {
        // Built without rows, so the only events come from setSelectedValue and the refresh.
        ComboBox combo = warehouseCombo();
        // A one-element array lets the loader lambda see the table replaced later, since a
        // captured local must be effectively final.
        DataTable[] shown = {table(new Object[] {1, "Kraków"}, new Object[] {2, "Łódź"})};
        DataSource dataSource = new DataSource(new RepositoryIdentity(1), 1, (identity, sourceId, contextData, specification) -> new Data(shown[0]));
        dataSource.load();
        combo.getManager().setDataSource(dataSource);
        combo.setSelectedValue(2);

        // Łódź is no longer on the list read again for the new context.
        shown[0] = table(new Object[] {1, "Kraków"}, new Object[] {3, "Poznań"});
        // The refresh reloads through the loader, which now returns the table without WarehouseId
        // 2.
        combo.getManager().refresh(new EntityData());

        assertNull(combo.getSelectedValue());
        // The lost selection reaches the listeners as a null value.
        assertEquals(List.of("selected:2", "selected:null"), _events);
    }

    /**
     * Columns are WarehouseId then Name, so each row array is {id, name}.
     */
    private static DataTable table(Object[]... rows) {
        DataTable table = new DataTable();
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("WarehouseId"));
        columns.add(new DataColumn("Name"));
        table.loadColumns(columns);
        for (Object[] row : rows)
            table.loadDataRow(row);
        return table;
    }

    /**
     * Depth-first search returning the first ListView in the dialog's view tree, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
