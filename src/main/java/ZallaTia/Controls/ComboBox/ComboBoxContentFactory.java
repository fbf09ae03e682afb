/*
 * Builds the list shown inside a combo box's picker window and turns a data row into display text.
 * createContent wraps the given texts in a platform ArrayAdapter that uses the built-in single- or
 * multiple-choice row layout, restyles each row, and pre-checks positions from the checked array.
 * getText reads one column of a row as a string, and the manager uses it both for the window and
 * for the combo's own text.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Zawartość okna wyboru comboboxa: lista wierszy źródła danych opisanych kolumną wyświetlaną.
 */
public class ComboBoxContentFactory
{
    /**
     * Rodzaj listy wyboru (lista słownikowa albo lista dokumentów danego rodzaju).
     */
    public enum ListType
    {
        Normal,
        Simple,
        List,
        TradeList,
        FinanceList,
        OrderList,
        WarehouseList
    }

    /**
     * Lista tekstów; zaznaczone są pozycje z checked (wybór wielokrotny) lub pozycja selected.
     */
    public static ListView createContent(Context context, List<String> texts, boolean multiChoice, boolean[] checked)
    {
        ListView listView = new ListView(context);
        // The choice mode has to agree with the row layout picked below. In single mode,
        // setItemChecked on one position unchecks the one checked before.
        listView.setChoiceMode(multiChoice ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        // Computed once per list and captured by the adapter, so the scaling is not repeated for
        // every row.
        final int padding = DisplayMeasure.getInstance().scalePixelLength(12);
        listView.setAdapter(new ArrayAdapter<String>(context, multiChoice ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice, texts)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The cast relies on the built-in simple_list_item choice layouts having a text
                // view as their root.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setPadding(padding, padding, padding, padding);
                view.setTextColor(Color.BLACK);
                return view;
            }
        });
        // A null array means nothing is pre-checked. Indexes match texts one to one, so callers
        // that put extra entries first leave false at those positions.
        for (int i = 0; checked != null && i < checked.length; i++)
            listView.setItemChecked(i, checked[i]);
        return listView;
    }

    static String getText(DataRow row, String columnMapping)
    {
        // A null mapping or a null cell both give "", so callers never receive null.
        Object value = columnMapping == null ? null : row.getValueAsObject(columnMapping);
        return value == null ? "" : value.toString();
    }
}
