/*
 * Builds the Android view for one row of a multi-row list from column descriptions.
 * createColumnControl picks the visible columns at or below the requested level that share the
 * given parent mapping and groups them into horizontal lines keyed by level, in a level-sorted
 * map. createColumnView builds each column's widget and recursively nests that column's own
 * children beside or below it. Every column widget is tagged with its IColumnInfo and recorded in
 * the ViewHolder, which becomes the row's tag. layoutParams decides the width of each placed view.
 */
package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.MultiRowList.Separator.SeparatorFactory;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Buduje wiersz listy z opisów kolumn: kolumny danego poziomu obok siebie, a przy kolumnie jej
 * kolumny podrzędne (parentMapping) w liniach według poziomu (tego samego obok niej, dalszych
 * pod nią). Kolumna tekstowa to Label, obrazkowa - Panel z ImageView,
 * logiczna - pole wyboru; każdy widok kolumny ma w tagu swój opis kolumny, a wiersz - ViewHolder
 * z widokami wszystkich kolumn. Opcjonalnie na końcu jest przycisk usuwania (bez opisu kolumny).
 */
public class RowCreator implements IRowCreator
{
    /**
     * Widoki kolumn jednego wiersza.
     */
    public static class ViewHolder
    {
        /**
         * Filled depth-first as widgets are created, so a column always comes before its own
         * children.
         */
        private final List<View> _views = new ArrayList<>();

        public Iterator<View> getIterator()
        {
            return _views.iterator();
        }
    }

    protected final RowCreatorParameters _parameters;
    protected final List<IColumnInfo> _columns;
    private final SeparatorFactory _separatorFactory = new SeparatorFactory();

    public RowCreator(RowCreatorParameters parameters, List<IColumnInfo> columns)
    {
        _parameters = parameters;
        // A null list behaves as empty, and the row then holds at most the delete button.
        _columns = columns == null ? new ArrayList<>() : columns;
    }

    @Override
    public View createColumnControl(int level, String parentMapping) throws LibraryException
    {
        RowPanel row = new RowPanel(_parameters.context);
        row.setBackgroundColor(_parameters.backgroundColor);
        row.setShowDivider(_parameters.showDivider);
        ViewHolder holder = new ViewHolder();
        // The row is both the container and, at first, the line for the requested level.
        row.setTag(holder);
        // Columns of this level form the first line; root columns of further levels (a record of
        // several lines) follow as lines below it.
        java.util.TreeMap<Integer, LinearLayout> lines = new java.util.TreeMap<>();
        for (IColumnInfo column : _columns)
        {
            // A missing level counts as 1, the same default that level() applies.
            int columnLevel = column.getLevel() == null ? 1 : column.getLevel();
            // A null parentMapping selects only columns without a parent, so child columns appear
            // only nested under their parent by createColumnView.
            boolean sameParent = parentMapping == null ? column.getParentMapping() == null : parentMapping.equals(column.getParentMapping());
            // Columns below the requested level are skipped, so with level 2 a level-1 column is
            // left out.
            if (columnLevel < level || !sameParent || column.isHidden())
                continue;
            LinearLayout line = lines.get(columnLevel);
            if (line == null)
            {
                // Reusing the row for the requested level means a row whose columns all share that
                // level needs no restructuring below.
                line = columnLevel == level ? row : new LinearLayout(_parameters.context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                lines.put(columnLevel, line);
            }
            line.addView(createColumnView(column, holder), layoutParams(column));
            if (column.showSeparator())
                line.addView(_separatorFactory.getSeparator(_parameters.context, SeparatorFactory.SeparatorType.Dot, null).getView());
        }
        // For example, level 1 with columns at levels 1 and 2 gives two lines, so the row becomes
        // vertical, its first line first and the level-2 line under it.
        if (lines.size() > 1 || (lines.size() == 1 && lines.firstKey() != level))
        {
            LinearLayout first = new LinearLayout(_parameters.context);
            first.setOrientation(LinearLayout.HORIZONTAL);
            // Each child is removed before it is re-added, because an Android view cannot be added
            // while it still has a parent.
            while (row.getChildCount() > 0)
            {
                View child = row.getChildAt(0);
                row.removeViewAt(0);
                first.addView(child);
            }
            row.setOrientation(LinearLayout.VERTICAL);
            // When only deeper lines exist, the row has no children here, and no empty first line
            // is added.
            if (first.getChildCount() > 0)
                row.addView(first);
            for (LinearLayout line : lines.values())
                if (line != row)
                    row.addView(line);
        }
        // Appended after any restructuring, so the button sits right of the columns in a single
        // line and under the last line otherwise; it is neither tagged nor put in the holder.
        if (_parameters.showDeleteButton)
        {
            Panel button = new Panel(_parameters.context);
            ImageView image = new ImageView(_parameters.context);
            image.setImageResource(R.drawable.del_act);
            button.addView(image);
            button.setClickable(true);
            button.setOnClickListener(_parameters.deleteClickListener);
            row.addView(button);
        }
        if (_parameters.longClickListener != null)
            row.setOnLongClickListener(_parameters.longClickListener);
        return row;
    }

    /**
     * Widok kolumny, a pod nim (gdy są) kolumny podrzędne.
     */
    private View createColumnView(IColumnInfo column, ViewHolder holder) throws LibraryException
    {
        View view;
        // A missing type is treated as Text, and every type other than Image and CheckBox becomes
        // a Label.
        switch (column.getColumnType() == null ? ColumnType.Text : column.getColumnType())
        {
            case Image:
                view = createImagePanel(column, holder);
                break;
            case CheckBox:
            {
                CheckBox checkBox = new CheckBox(_parameters.context);
                // Not clickable, so the box only shows the value.
                checkBox.setClickable(false);
                checkBox.setTag(column);
                holder._views.add(checkBox);
                view = checkBox;
                break;
            }
            default:
            {
                Label label = new Label(_parameters.context);
                label.setTag(column);
                holder._views.add(label);
                view = label;
                break;
            }
        }
        // Hidden children count here too, so a column whose children are all hidden is still
        // wrapped in a group holding only itself.
        boolean hasChildren = false;
        for (IColumnInfo child : _columns)
            hasChildren |= column.getFieldMapping() != null && column.getFieldMapping().equals(child.getParentMapping());
        if (!hasChildren)
            return view;
        // The column's own columns stand in lines by level: those of its level beside it, the others below.
        LinearLayout group = new LinearLayout(_parameters.context);
        group.setOrientation(LinearLayout.VERTICAL);
        java.util.TreeMap<Integer, LinearLayout> lines = new java.util.TreeMap<>();
        // Lines are sorted by level, so a level-2 column with a level-1 child shows the child's
        // line above it.
        lines.put(level(column), new LinearLayout(_parameters.context));
        lines.get(level(column)).addView(view, layoutParams(column));
        for (IColumnInfo child : _columns)
            if (column.getFieldMapping().equals(child.getParentMapping()) && !child.isHidden())
            {
                if (!lines.containsKey(level(child)))
                    lines.put(level(child), new LinearLayout(_parameters.context));
                // The recursion nests grandchildren the same way.
                lines.get(level(child)).addView(createColumnView(child, holder), layoutParams(child));
                if (child.showSeparator())
                    lines.get(level(child)).addView(_separatorFactory.getSeparator(_parameters.context, SeparatorFactory.SeparatorType.Dot, null).getView());
            }
        // Each line is stretched to full width and stacked in ascending level order.
        for (LinearLayout line : lines.values())
            group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return group;
    }

    private static int level(IColumnInfo column)
    {
        return column.getLevel() == null ? 1 : column.getLevel();
    }

    private Panel createImagePanel(IColumnInfo column, ViewHolder holder)
    {
        Panel panel = new Panel(_parameters.context);
        panel.addView(new ImageView(_parameters.context));
        panel.setTag(column);
        holder._views.add(panel);
        return panel;
    }

    private LinearLayout.LayoutParams layoutParams(IColumnInfo column)
    {
        // Values that are neither positive nor MATCH_PARENT fall back to WRAP_CONTENT unless the
        // weighted case applies.
        int width = column.getWidth();
        // MATCH_PARENT, or width 0 with fillWidth set, becomes zero width with weight 1 so such
        // columns share the leftover space; without fillWidth, widths 100, 0 and MATCH_PARENT give
        // 100, wrap and weighted.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT || (_parameters.fillWidth && width == 0))
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        return new LinearLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
