/*
 * Builds the views for attribute list rows, each a RowPanel whose tag holds a ViewHolder pointing
 * at the controls the adapter later fills. A section row holds one Header; name/value rows hold a
 * fixed-width name Label followed by a value view that is either a text Label or a ProgressBar,
 * depending on the column type. Styling comes from ListColumnTypeSettings and fixed text sizes.
 */
package ZallaTia.Controls.AttributeList;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.ProgressBar;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AttributeRowCreator {
    private final Context _context;
    private final Integer _nameColumnWidthInColumnPresentation;

    public AttributeRowCreator(Context context, Integer nameColumnWidthInColumnPresentation) {
        _context = context;
        _nameColumnWidthInColumnPresentation = nameColumnWidthInColumnPresentation;
    }

    /**
     * The holder is attached as the tag before the content is built, and the content methods store
     * each control into it. Type 0 gives a section row without divider; types 1, 3 and 4 give a
     * name/value row with divider, where a null column type means a progress bar for type 4 and
     * text for the others. Any other type returns an empty panel whose holder fields stay null.
     */
    public LinearLayout createRow(int displayItemType, ColumnType columnType) throws LibraryException {
        RowPanel layout = new RowPanel(_context);
        ViewHolder viewHolder = new ViewHolder();
        layout.setTag(viewHolder);
        switch (displayItemType) {
            // section row
            case 0:
                createSectionRowContent(layout, viewHolder);
                layout.setShowDivider(false);
                break;
            // name/value rows; type 4 defaults to a progress bar value
            case 1:
            case 3:
            case 4:
                if (columnType == null && displayItemType == 4)
                    columnType = ColumnType.ProgressBar;
                // The name column is added before the value column, so it comes first in the row.
                createDateRowContent(columnType, layout, viewHolder);
                layout.setShowDivider(true);
                break;
        }
        return layout;
    }

    private void createSectionRowContent(RowPanel layout, ViewHolder viewHolder) {
        View nameColumn = createSectionColumn(viewHolder);
        layout.addView(nameColumn);
    }

    private View createSectionColumn(ViewHolder viewHolder) {
        Header nameColumn = createSectionControl();
        viewHolder.section = nameColumn;
        return nameColumn;
    }

    private Header createSectionControl() {
        Header nameText = new Header(_context);
        nameText.setStyle(BackgroundStyle.HeaderBright);
        return nameText;
    }

    private void createDateRowContent(ColumnType columnType, RowPanel layout, ViewHolder viewHolder) throws LibraryException {
        View nameColumn = createNameColumn(viewHolder, layout);
        layout.addView(nameColumn);
        View valueColumn = createValueColumn(viewHolder, layout, columnType);
        layout.addView(valueColumn);
    }

    private View createNameColumn(ViewHolder viewHolder, LinearLayout layout) throws LibraryException {
        Label nameColumn = createNameControl();
        viewHolder.name = nameColumn;
        return nameColumn;
    }

    private Label createNameControl() {
        Label nameText = new Label(_context);
        // Right padding differs from the other three sides, which share NameColumnPadding.
        nameText.setPadding(ListColumnTypeSettings.NameColumnPadding,
                ListColumnTypeSettings.NameColumnPadding,
                ListColumnTypeSettings.NameColumnRightPadding,
                ListColumnTypeSettings.NameColumnPadding);
        nameText.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
        nameText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        nameText.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
        nameText.setTextSize(10.7f);
        nameText.setTypeface(Typeface.BOLD);
        // Names wrap to at most two lines and end with an ellipsis when longer.
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setSingleLine(false);
        nameText.setMaxLines(2);
        // The configured width is passed through DisplayMeasure before use, and the height fills
        // the row. Example: with no width configured, scalePixelLength(110) sets the width.
        nameText.setLayoutParams(new LinearLayout.LayoutParams(DisplayMeasure.getInstance().scalePixelLength(getNameColumnWidth()), ViewGroup.LayoutParams.MATCH_PARENT));
        return nameText;
    }

    private int getNameColumnWidth() {
        // Null means the default width of 110; any other value, including 0, is used as given.
        return _nameColumnWidthInColumnPresentation == null ? 110 : _nameColumnWidthInColumnPresentation;
    }

    private View createValueColumn(ViewHolder viewHolder, LinearLayout layout, ColumnType columnType) throws LibraryException {
        View valueColumn = createValueControl(columnType);
        viewHolder.value = valueColumn;
        return valueColumn;
    }

    private View createValueControl(ColumnType columnType) {
        View valueControl = null;
        // A progress bar is made only for ColumnType.ProgressBar; null and every other type get a
        // text label.
        if (columnType == null || columnType != ColumnType.ProgressBar)
            valueControl = createTextControl();
        else
            valueControl = createProgressBarControl();
        return valueControl;
    }

    private View createProgressBarControl() {
        ProgressBar valueProgress = new ProgressBar(_context);
        valueProgress.setPadding(ListColumnTypeSettings.ValueProgressColumnLeftPadding,
                ListColumnTypeSettings.ValueProgressColumnPadding,
                ListColumnTypeSettings.ValueProgressColumnRightPadding,
                ListColumnTypeSettings.ValueProgressColumnPadding);
        valueProgress.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Width fills the row with weight 1, as for the text label, so in a horizontal row the
        // value takes the space left after the fixed-width name column.
        valueProgress.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return valueProgress;
    }

    private View createTextControl() {
        Label valueText = new Label(_context);
        valueText.setPadding(ListColumnTypeSettings.ValueColumnLeftPadding,
                ListColumnTypeSettings.ValueColumnPadding,
                ListColumnTypeSettings.ValueColumnPadding,
                ListColumnTypeSettings.ValueColumnPadding);
        valueText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        valueText.setTextColor(ListColumnTypeSettings.ValueColumnTextColor);
        valueText.setTextSize(14.7f);
        valueText.setTypeface(Typeface.NORMAL);
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        valueText.setSingleLine(false);
        // Values wrap to at most four lines before being cut with an ellipsis.
        valueText.setMaxLines(4);
        valueText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return valueText;
    }

    /**
     * Fields are package-private so the adapter can read them directly; section is set only in
     * section rows, and name and value only in name/value rows, the others staying null.
     */
    public static class ViewHolder {
        Label name;
        View value;
        Header section;
    }
}
