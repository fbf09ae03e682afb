package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Wiersze listy wielowierszowej: każdy rekord to kilka linii, a w każdej linii kolumny o tym
 * samym poziomie (IColumnInfo.getLevel); wartości są formatowane formatem kolumny. Przy
 * wyborze wielokrotnym wiersz ma pole wyboru, a zaznaczone rekordy tło.
 */
public class DataTableAdapter extends BaseAdapter
{
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int SelectedColor = Color.rgb(255, 244, 204);

    private final Context _context;
    private final List<DataRow> _rows = new ArrayList<>();
    private final List<IColumnInfo> _columns = new ArrayList<>();
    private final List<DataRow> _selectedItems;
    private boolean _multiChoice = false;

    public DataTableAdapter(Context context, List<DataRow> selectedItems)
    {
        _context = context;
        _selectedItems = selectedItems;
    }

    public void setColumns(List<? extends IColumnInfo> columns)
    {
        _columns.clear();
        if (columns != null)
            _columns.addAll(columns);
    }

    public void setRows(Iterable<DataRow> rows)
    {
        _rows.clear();
        if (rows != null)
            for (DataRow row : rows)
                _rows.add(row);
    }

    public void setMultiChoice(boolean multiChoice)
    {
        _multiChoice = multiChoice;
    }

    @Override
    public int getCount()
    {
        return _rows.size();
    }

    @Override
    public DataRow getItem(int position)
    {
        return _rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return _rows.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DataRow row = _rows.get(position);
        LinearLayout view = new LinearLayout(_context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(Padding, Padding / 2, Padding, Padding / 2);
        boolean selected = _selectedItems.contains(row);
        view.setBackgroundColor(selected && _multiChoice ? SelectedColor : Color.TRANSPARENT);
        if (_multiChoice)
        {
            CheckBox checkBox = new CheckBox(_context);
            checkBox.setChecked(selected);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            view.addView(checkBox);
        }
        LinearLayout lines = new LinearLayout(_context);
        lines.setOrientation(LinearLayout.VERTICAL);
        view.addView(lines, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        int firstLevel = Integer.MAX_VALUE;
        for (IColumnInfo column : _columns)
            if (!column.isHidden() && column.getFieldMapping() != null)
                firstLevel = Math.min(firstLevel, column.getLevel() == null ? 0 : column.getLevel());
        TreeMap<Integer, LinearLayout> levels = new TreeMap<>();
        for (IColumnInfo column : _columns)
        {
            if (column.isHidden() || column.getFieldMapping() == null)
                continue;
            int level = column.getLevel() == null ? 0 : column.getLevel();
            LinearLayout line = levels.get(level);
            if (line == null)
            {
                line = new LinearLayout(_context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                levels.put(level, line);
            }
            TextView text = new TextView(_context);
            text.setText(format(row, column));
            text.setTextColor(level == firstLevel ? Color.BLACK : Color.DKGRAY);
            text.setTextSize(level == firstLevel ? 14 : 12);
            if (level == firstLevel)
                text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setPadding(0, 0, Padding, 0);
            line.addView(text);
        }
        for (LinearLayout line : levels.values())
            lines.addView(line);
        return view;
    }

    static String format(DataRow row, IColumnInfo column)
    {
        Object value = row.getValueAsObject(column.getFieldMapping());
        try
        {
            return value == null ? "" : ValueFormatter.getStringValue(value, column.getFormat());
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
            return value.toString();
        }
    }
}
