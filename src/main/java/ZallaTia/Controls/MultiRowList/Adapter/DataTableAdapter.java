/*
 * Turns a data source's rows into list views. RowItemsFactory fills _displayItems from the shared
 * AdapterParameters, and getView builds each item's view on demand: sections become bold labels,
 * button rows become buttons, and every other item becomes a data row whose column views come from
 * a row creator that is created lazily. refreshItems must run after the data or filters change.
 * columnsChanged and the multi-choice setter only drop the cached row creator and redraw. Every
 * getView call creates a new view.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.ColumnInfo;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Controls.MultiRowList.RowCreator.IRowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreator;
import ZallaTia.Data.DataRow;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pozycje listy wielowierszowej: RowItemsFactory tworzy pozycje (wiersze danych, sekcje grup,
 * przyciski), a RowCreator widoki wierszy z kolumn. Wartości są formatowane formatem kolumny,
 * kolumna tekstowa "ukryta gdy pusta" znika, a przy wyborze wielokrotnym wiersz ma pole wyboru
 * i zaznaczone wiersze - tło.
 */
public class DataTableAdapter extends BaseAdapter
{
    /**
     * Computed once through DisplayMeasure; sections and data rows use it horizontally and half of
     * it vertically, so a value of 16 gives padding of 16, 8, 16, 8.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int SelectedColor = Color.rgb(255, 244, 204);
    private static final int SectionColor = Color.rgb(242, 243, 244);

    protected final AdapterParameters _parameters;
    /**
     * Rebuilt in place by the factory; positions in this list are the adapter positions.
     */
    protected final List<DisplayItem> _displayItems = new ArrayList<>();
    /**
     * The factory shares the parameters and starts with an empty list of button rows.
     */
    private final RowItemsFactory _factory;
    /**
     * Cached row creator; null means the next data row view builds a new one, which picks up
     * changed columns or multi-choice settings.
     */
    private IRowCreator _rowCreator;

    public DataTableAdapter(AdapterParameters parameters)
    {
        _parameters = parameters;
        _factory = new RowItemsFactory(parameters, new ArrayList<ListButtonRow>());
    }

    /**
     * Tworzy pozycje od nowa z wierszy źródła danych (po jego filtrach).
     */
    public void refreshItems() throws Exception
    {
        // The factory refills _displayItems; notifying afterwards makes the list query the new
        // count and views.
        _factory.createView(_displayItems);
        notifyDataSetChanged();
    }

    /**
     * Po zmianie kolumn widoki wierszy są budowane od nowa.
     */
    public void columnsChanged()
    {
        _rowCreator = null;
        notifyDataSetChanged();
    }

    public void setMultiChoiceCheckBoxEnabled(boolean enabled, boolean needMoreSpace)
    {
        _factory.setMultiChoiceCheckBoxEnabled(enabled, needMoreSpace);
        // Dropping the creator makes later row views follow the new check box setting.
        _rowCreator = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return _displayItems.size();
    }

    /**
     * Wiersz danych pozycji; null dla sekcji i przycisków.
     */
    @Override
    public DataRow getItem(int position)
    {
        return _displayItems.get(position).getDataRow();
    }

    @Override
    public long getItemId(int position)
    {
        // Sections and button rows have no data row and report -1.
        DataRow row = getItem(position);
        return row == null ? -1 : row.getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DisplayItem item = _displayItems.get(position);
        try
        {
            // Type 0 is a section and 2 a button row; type 1 and every other value are drawn as
            // data rows.
            switch (item.getDisplayItemType())
            {
                case 0:
                {
                    Label section = new Label(_parameters.context);
                    section.setText(item.getNameInColumnPresentation());
                    section.setTypeface(Typeface.BOLD);
                    section.setBackgroundColor(SectionColor);
                    section.setPadding(Padding, Padding / 2, Padding, Padding / 2);
                    return section;
                }
                case 2:
                {
                    // Button items must carry a ListButtonRow as their value, as GroupedView
                    // creates them.
                    ListButtonRow buttonRow = (ListButtonRow) item.getValueInColumnPresentation();
                    Button button = new Button(_parameters.context);
                    button.setText(buttonRow.getText());
                    button.setOnClickListener(buttonRow.getOnClickListener());
                    return button;
                }
                default:
                    return createRowView(item.getDataRow());
            }
        }
        catch (Exception ex)
        {
            // On any failure the error is reported and an empty layout is returned, so the list
            // still gets a view for the position.
            ExceptionHandler.handleException(ex);
            return new LinearLayout(_parameters.context);
        }
    }

    private View createRowView(DataRow row) throws Exception
    {
        // Created on first use, and again after columnsChanged or setMultiChoiceCheckBoxEnabled
        // cleared it.
        if (_rowCreator == null)
            _rowCreator = _factory.createRowCreator(null, null, null);
        // The creator must return a LinearLayout whose tag is a RowCreator.ViewHolder; fill reads
        // the column views from that holder.
        LinearLayout rowView = (LinearLayout) _rowCreator.createColumnControl(1, null);
        rowView.setPadding(Padding, Padding / 2, Padding, Padding / 2);
        fill(row, (RowCreator.ViewHolder) rowView.getTag());
        // Selection is membership in the data source's selected list; without a data source no row
        // counts as selected.
        boolean selected = _parameters.dataSource != null && _parameters.dataSource.getSelectedItems().contains(row);
        if (_parameters.multiChoiceCheckBoxEnabled)
        {
            android.widget.CheckBox checkBox = new android.widget.CheckBox(_parameters.context);
            checkBox.setChecked(selected);
            // Not clickable or focusable, so taps reach the list's item click handler, which
            // changes the selection; the box only mirrors it on the next redraw.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            // Index 0 puts the check box before the column views.
            rowView.addView(checkBox, 0);
            rowView.setBackgroundColor(selected ? SelectedColor : Color.TRANSPARENT);
        }
        return rowView;
    }

    private void fill(DataRow row, RowCreator.ViewHolder holder)
    {
        boolean first = true;
        for (Iterator<View> iterator = holder.getIterator(); iterator.hasNext(); )
        {
            View view = iterator.next();
            // Views whose tag is not column info are left untouched.
            if (!(view.getTag() instanceof IColumnInfo))
                continue;
            IColumnInfo column = (IColumnInfo) view.getTag();
            if (view instanceof CheckBox)
            {
                // Checked unless the value is null, "0" or "false" in any case; "1" or "yes" check
                // the box, "FALSE" clears it.
                Object value = row.getValueAsObject(column.getFieldMapping());
                ((CheckBox) view).setChecked(value != null && !"0".equals(value.toString()) && !"false".equalsIgnoreCase(value.toString()));
            }
            else if (view instanceof Label)
            {
                Label label = (Label) view;
                String text = format(row, column);
                label.setText(text);
                // The first label of the row is drawn black, size 14 and bold, later labels dark
                // grey, size 12; check boxes do not use up the first-label slot.
                label.setTextColor(first ? Color.BLACK : Color.DKGRAY);
                label.setTextSize(first ? 14 : 12);
                if (first)
                    label.setTypeface(Typeface.BOLD);
                first = false;
                int left = column instanceof ColumnInfo ? ((ColumnInfo) column).getLeftPadding() : 0;
                int right = column instanceof ColumnInfo ? ((ColumnInfo) column).getRightPadding() : 0;
                // Left padding comes only from the column; right padding adds the column's value
                // to the adapter's Padding.
                label.setPadding(left, 0, Padding + right, 0);
                ColumnAttribute gravity = column instanceof ColumnInfo ? ((ColumnInfo) column).getColumnAttributes().getAttribute(ColumnAttributeType.HorizontalGravity.getValue()) : null;
                // The gravity attribute holds a gravity constant as text and is parsed into an
                // int; text that is not a number throws out of fill into getView's catch.
                if (gravity != null)
                    label.setGravity(Integer.parseInt(gravity.getValue()));
                // Only a TextColumn marked hidden-if-empty disappears, and GONE collapses its
                // space; empty labels of other columns stay visible.
                boolean hidden = text.isEmpty() && column instanceof TextColumn && ((TextColumn) column).isHiddenIfEmpty();
                label.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Tekst wartości: kolumna logiczna pokazuje znacznik (albo tekst pustej wartości), inne -
     * wartość w formacie kolumny.
     */
    static String format(DataRow row, IColumnInfo column)
    {
        Object value = row.getValueAsObject(column.getFieldMapping());
        if (column instanceof CheckColumn)
        {
            // A null value shows the column's empty-value text, or nothing when that is null.
            if (value == null)
                return ((CheckColumn) column).getEmptyValueText() == null ? "" : ((CheckColumn) column).getEmptyValueText();
            // Booleans are used as they are; other values follow the same "0"/"false" rule as the
            // check box in fill.
            boolean checked = value instanceof Boolean ? (Boolean) value : !"0".equals(value.toString()) && !"false".equalsIgnoreCase(value.toString());
            // A checked value shows a check mark before the column header, e.g. header "Paid"
            // gives "✓ Paid"; unchecked gives an empty string.
            return checked ? "\u2713 " + column.getHeader() : "";
        }
        try
        {
            // Other columns use the column's format; null values show as an empty string.
            return value == null ? "" : ValueFormatter.getStringValue(value, column.getFormat());
        }
        catch (Exception ex)
        {
            // When formatting fails the error is reported and the raw value's text is shown.
            ExceptionHandler.handleException(ex);
            return value.toString();
        }
    }
}
