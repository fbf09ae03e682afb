/*
 * Builds the column set of a list view. Each add method creates a text, check, image or progress
 * column, passes it to prepareColumn for the shared settings, then sets its own extras.
 * prepareColumn gives the column the next id, sets its mapping, header, level, width, parent and
 * flags, turns the optional text styling into attributes and appends the column to the shared
 * ColumnsData. Columns therefore appear in call order, and getColumnsData returns them all.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.FieldType;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.ColumnInfo;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Buduje kolumny listy (ColumnsData) w kolejności dodawania. Kolumna ma pole danych, nagłówek,
 * wiersz (level), szerokość (-1 cała szerokość, -2 według zawartości, inna w pikselach), kolumnę
 * nadrzędną w tym samym wierszu listy, wyświetlanie nazwy i separatora, kolor, rozmiar i styl
 * tekstu, ukrycie, sortowanie, format wartości, typ kolumny i wyrównanie do końca.
 */
public class ColumnsDataCreator {

    private final ColumnsData _columnsData = new ColumnsData();
    /**
     * The id counter is pre-incremented, so the first column gets 1, the second 2, and so on for
     * the life of this creator.
     */
    private int _columnId = 0;

    public ColumnsData getColumnsData() {
        return _columnsData;
    }

    /**
     * The shortest form: a Text column with only the shared settings. Sorting and format are left
     * untouched.
     */
    public TextColumn addTextColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                    boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden) {
        TextColumn column = new TextColumn(ColumnType.Text);
        prepareColumn(column, fieldMapping, header, level, width, parentMapping, showName, showSeparator, textColor, textSize, textStyle, isHidden);
        return column;
    }

    public TextColumn addTextColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                    boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden,
                                    boolean canUserSort, String format) {
        // Delegates to the column-type overload with ColumnType.Text.
        return addTextColumn(fieldMapping, header, level, fieldType, width, parentMapping, showName, showSeparator, textColor, textSize,
                textStyle, isHidden, canUserSort, format, ColumnType.Text);
    }

    public TextColumn addTextColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                    boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden,
                                    boolean canUserSort, String format, ColumnType columnType) {
        // The type comes from the caller, which lets addProgressColumn reuse this path with
        // ColumnType.ProgressBar.
        TextColumn column = new TextColumn(columnType);
        prepareColumn(column, fieldMapping, header, level, width, parentMapping, showName, showSeparator, textColor, textSize, textStyle, isHidden);
        // Sort and format are set after prepareColumn has appended the column.
        column.setCanUserSort(canUserSort);
        column.setFormat(format);
        return column;
    }

    public TextColumn addTextColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                    boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden,
                                    boolean canUserSort, String format, ColumnType columnType, boolean alignEnd) {
        TextColumn column = addTextColumn(fieldMapping, header, level, fieldType, width, parentMapping, showName, showSeparator, textColor,
                textSize, textStyle, isHidden, canUserSort, format, columnType);
        // End alignment is stored as a HorizontalGravity attribute holding Gravity.END as decimal
        // text, the same form addImageColumn uses for its gravity.
        if (alignEnd)
            column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.END)));
        return column;
    }

    public CheckColumn addCheckColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                      boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden,
                                      boolean canUserSort, String format) {
        // A check column that takes the same settings as a sortable, formatted text column.
        CheckColumn column = new CheckColumn();
        prepareColumn(column, fieldMapping, header, level, width, parentMapping, showName, showSeparator, textColor, textSize, textStyle, isHidden);
        column.setCanUserSort(canUserSort);
        column.setFormat(format);
        return column;
    }

    /**
     * Kolumna obrazka (ikony) o podanym rozmiarze, wyrównana według gravity.
     */
    public ImageColumn addImageColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                      boolean showName, boolean showSeparator, boolean isHidden, int gravity, int size) {
        ImageColumn column = new ImageColumn();
        // Text colour, size and style are passed as null, so no text attributes are added.
        prepareColumn(column, fieldMapping, header, level, width, parentMapping, showName, showSeparator, null, null, null, isHidden);
        // The size sets both the height and the minimum width, replacing the WRAP_CONTENT height
        // from prepareColumn, so the icon cell is at least size by size.
        column.setHeight(size);
        column.setMinWidth(size);
        // gravity takes any Gravity value and is stored as its decimal text.
        column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(gravity)));
        return column;
    }

    /**
     * Kolumna paska postępu (wartość procentowa pola).
     */
    public TextColumn addProgressColumn(String fieldMapping, String header, int level, FieldType fieldType, int width, String parentMapping,
                                        boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden,
                                        boolean canUserSort, String format) {
        // A text column with the progress bar column type; every other setting is the same.
        return addTextColumn(fieldMapping, header, level, fieldType, width, parentMapping, showName, showSeparator, textColor, textSize,
                textStyle, isHidden, canUserSort, format, ColumnType.ProgressBar);
    }

    private void prepareColumn(ColumnInfo column, String fieldMapping, String header, int level, int width, String parentMapping,
                               boolean showName, boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden) {
        column.setColumnId(++_columnId);
        column.setFieldMapping(fieldMapping);
        column.setHeader(header);
        column.setLevel(level);
        column.setWidth(width);
        // Every column starts with a wrap-content height, and only addImageColumn overrides it.
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setParentMapping(parentMapping);
        column.setShowName(showName);
        column.setShowSeparator(showSeparator);
        column.setIsHidden(isHidden);

        ColumnAttributes attributes = column.getColumnAttributes();
        // Each style value becomes an attribute only when it is given. Colour and style are stored
        // as integer text and size as float text, so 14f becomes "14.0".
        if (textColor != null)
            attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(textColor)));
        if (textSize != null)
            attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(textSize)));
        if (textStyle != null)
            attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(textStyle)));

        // The column joins the list in call order, and callers add their own settings after this
        // returns.
        _columnsData.addColumn(column);
    }
}
