/*
 * Turns a list of filter column descriptors into list-view rows, one row per filter. Each row is
 * drawn from four synthetic columns (name, list icon, filter icon, filter value) that RowCreator
 * builds into a RowPanel. Rows whose index is at or below _businessFilterLastItemIndex are
 * business filters: their active state comes from _businessActiveFilterList and their text from
 * the control at the same index in _businessFilterControls. Later rows read their state and text
 * from _filterMap by field mapping. getView gets or reuses a row, colours it by whether the filter
 * has a value, then fillViewsWithData sends each child view to the image, image-button or text
 * fill method.
 */
package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Logger;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DateTime.DateTimeRange;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreatorParameters;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter, który odpowiada za poprawne rysowanie poszczególnych elementów listy filtrów.
 */
public class FilterListAdapter extends BaseAdapter
{
    /**
     * Nazwa pola z nazwą filtra.
     */
    private static final String NameColumn = "Name";

    /**
     * Nazwa pola z ikoną w panelu listy values.
     */
    private static final String ListIconColumn = "ListIcon";

    /**
     * Nazwa pola z ikoną w panelu filtra.
     */
    private static final String FilterIconColumn = "FilterIcon";

    /**
     * Nazwa pola z wartością filtra.
     */
    private static final String FilterValueColumn = "FilterValue";
    
    /**
     * Indeks kolumny nazwy filtra.
     */
    private static final int NameColumnIndex = 0;
    
    /**
     * Indeks kolumny ikony.
     */
    private static final int ListIconColumnIndex = 1;
    
    /**
     * Indeks kolumny ikony filtra.
     */
    private static final int FilterIconColumnIndex = 2;
    
    /**
     * Indeks kolumny wartości filtra.
     */
    private static final int FilterValueColumnIndex = 3;

    /**
     * Poziomy padding dla panelu ze zdjęciem
     */
    private static final int ButtonPanelHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(13);

    /**
     * Domyślna wysokość wiersza.
     */
    private static final int RowHeight = DisplayMeasure.getInstance().scalePixelLength(47);

    /**
     * Kolor wiersza z listy filtrów nieaktywnych
     */
    private static final int NonFilteredColumnColor = Color.WHITE;

    /**
     * Kolor wiersza z listy filtrów aktywnych
     */
    private static final int FilteredColumnColor = Color.rgb(255, 251, 219);

    /**
     * Vertical padding for the first two child views of each row and for the icon and button
     * panels, scaled from 5 units.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(5);

    /**
     * Kontrolka
     */
    private RowCreator _rowCreator = null;

    /**
     * Lista kolumn
     */
    final List<IColumnInfo> _filterListColumns = new ArrayList<IColumnInfo>();

    /**
     * Lista filtrów
     */
    private final List<IColumnInfo> _filterItems;

    /**
     * Dane które mają byc wyświetlone
     */
    private final Map<String, Map<FilterOperation, FilterValue>> _filterMap;

    /**
     * Mapa pola FieldMapping -> indeks kolumny z constant
     */
    private final Map<String, Integer> _columnMap = new HashMap<String, Integer>();

    /**
     * Kontekst rodzica.
     */
    private final Context _context;

    /**
     *  Kontrolki filtra biznesowego.
     */
    private final List<IControl> _businessFilterControls;

    /**
     * Lista filtrów filtra biznesowego.
     */
    private final List<Integer> _businessActiveFilterList;

    /**
     * Rows with index less than or equal to this value are business filters; it stays at the int
     * default of 0 until refreshAdapter is called, so row 0 is treated as a business row before
     * then.
     */
    private int _businessFilterLastItemIndex;

    /**
     * Read only in fillTextColumnData, where a non-null item with dynamic column properties makes
     * CheckBox and TriStateButton values show as trimmed text instead of yes/no.
     */
    private IColumnInfo _selectedItem;

    public void setSelectedItem(IColumnInfo selectedItem)
    {
        // Does not trigger a redraw; the new item only affects rows drawn after this call, for
        // example after refreshAdapter.
        _selectedItem = selectedItem;
    }

    public FilterListAdapter(Context context, List<IColumnInfo> filterItems,
                             Map<String, Map<FilterOperation, FilterValue>> filterMap, View.OnClickListener itemDelAction,
                             List<IControl> businessFilterControls, List<Integer> businessActiveFilterList)
            throws LibraryException
    {
        // Przekazanie danych do obiektu
        _context = context;
        // The lists and maps are stored as given, not copied, so later changes to them by the
        // caller show up the next time rows are drawn.
        _filterItems = filterItems;
        _filterMap = filterMap;
        _businessFilterControls = businessFilterControls;
        _businessActiveFilterList = businessActiveFilterList;

        // The column list must be filled before RowCreator is built, because RowCreator receives
        // _filterListColumns.
        createColumnsList();
        int color = Color.rgb(214, 179, 80);

        // itemDelAction is handed to RowCreator through these parameters; the adapter never calls
        // it itself.
        RowCreatorParameters row = new RowCreatorParameters(context, true, color, PresentationType.Row, itemDelAction, true, true);
        // Stworzenie obiektu tworzącego wiersze listy
        _rowCreator = new RowCreator(row, _filterListColumns);
    }

    /**
     * Adds the columns in the same order as the index constants 0 to 3, but fillViewsWithData
     * finds a column's index by its field mapping name, not by its position in this list.
     */
    private void createColumnsList()
    {
        // Dodawanie kolumny z nazwąfiltra
        _filterListColumns.add(createNameColumn());

        // Dodawanie kolumny z ikoną w panelu listy values
        _filterListColumns.add(createListIconColumn());

        // Dodawanie kolumny z ikoną w panelu filtra
        _filterListColumns.add(createFilterIconColumn());

        // Dodawanie kolumny z wartością filtra
        _filterListColumns.add(createFilterValueColumn());
    }

    /**
     * Level-1 text column that fills the row and shows the filter header, left-aligned and centred
     * vertically.
     */
    private IColumnInfo createNameColumn()
    {
        TextColumn column = new TextColumn(ColumnType.Text);
        column.setColumnId(1);
        column.setFieldMapping(NameColumn);
        column.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        column.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        column.setLevel(1);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.LEFT)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.CENTER_VERTICAL)));
        column.setColumnAttributes(attributes);
        return column;
    }

    /**
     * Level-1 image column sized to its content, used for the list icon at the side of the row.
     */
    private IColumnInfo createListIconColumn()
    {
        ImageColumn column = new ImageColumn();
        column.setColumnId(2);
        column.setFieldMapping(ListIconColumn);
        column.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        column.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.CENTER_HORIZONTAL)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.CENTER_VERTICAL)));
        column.setColumnAttributes(attributes);
        return column;
    }

    /**
     * Level-2 image column with NameColumn as its parent mapping, aligned to the top; it is hidden
     * on rows without a filter value.
     */
    private IColumnInfo createFilterIconColumn()
    {
        ImageColumn column = new ImageColumn();
        column.setColumnId(3);
        column.setFieldMapping(FilterIconColumn);
        column.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        column.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        column.setParentMapping(NameColumn);
        column.setLevel(2);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.CENTER_HORIZONTAL)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.TOP)));
        column.setColumnAttributes(attributes);
        return column;
    }

    /**
     * Level-2 text column under NameColumn that shows the current filter value on up to five
     * lines, and is hidden when that value is empty.
     */
    private IColumnInfo createFilterValueColumn()
    {
        TextColumn column = new TextColumn();
        column.setColumnId(4);
        column.setFieldMapping(FilterValueColumn);
        column.setLevel(2);
        column.setParentMapping(NameColumn);
        column.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        column.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.LEFT)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.CENTER_VERTICAL)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "5"));

        column.setColumnAttributes(attributes);
        return column;
    }

    @Override
    public int getCount()
    {
        // One row per filter item; business and ordinary filters share this single list.
        return _filterItems.size();
    }

    @Override
    public Object getItem(int i)
    {
        return _filterItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row position is the id, so ids are stable only as long as _filterItems keeps its
        // order.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        LinearLayout layout = null;
        try
        {
            // A new row is built by RowCreator and given list-view layout parameters; a recycled
            // row is reused as is, and its tag must still hold the RowCreator.ViewHolder read
            // below.
            if (view == null)
            {
                // Wybranie widoku wiersza z listy
                layout = (LinearLayout)_rowCreator.createColumnControl(1, null);
                layout.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                layout.setMinimumHeight(RowHeight);
            }
            else
            {
                layout = (LinearLayout)view;
            }

            // Rows with an active value get the light yellow colour, all others white; recycled
            // rows need this every time because they keep the previous row's colour.
            int color = columnHasFilterValue(i) ? FilteredColumnColor : NonFilteredColumnColor;
            layout.setBackgroundColor(color);

            // Only the first two children get the vertical Padding; their left and right padding
            // are kept as they are.
            for(int k = 0; k < layout.getChildCount() && k < 2; k++)
            {
                View currentView = layout.getChildAt(k);
                currentView.setPadding(currentView.getPaddingLeft(), Padding, currentView.getPaddingRight(), Padding);
            }

            // The view holder set on the row by RowCreator supplies the child views that
            // fillViewsWithData walks.
            RowCreator.ViewHolder viewHolder = (RowCreator.ViewHolder)layout.getTag();
            fillViewsWithData(i, viewHolder);

            hideDivider(layout);
        }
        catch(Exception ex)
        {
            // Any failure while binding is passed to ExceptionHandler and an empty LinearLayout is
            // returned, so the list still gets a view for this position.
            ExceptionHandler.handleException(ex);
            layout = new LinearLayout(_context);
        }
        return layout;
    }

    /**
     * The layout must be a RowPanel; any other LinearLayout fails the cast, and the exception
     * reaches the catch in getView.
     */
    private void hideDivider(LinearLayout layout)
    {
        ((RowPanel)layout).setShowDivider(false);
    }

    /**
     * The delete button is enabled only when the filter has a value and is not static. For
     * example, a static filter with a value gets del_unact and stays disabled. The panel id is set
     * to the row position, so the view carries the row it belongs to.
     */
    public void fillImageButtonColumnData(int i, View view) throws LibraryException
    {
        Panel panel = (Panel)view;
        boolean enabled = false;

        boolean isStatic = isStaticFilter(i);
        if (columnHasFilterValue(i) && !isStatic)
        {
            enabled = true;
        }

        panel.setGravity(Gravity.CENTER);
        // With the button enabled the left padding is two pixels less than the scaled 13 units,
        // while the right padding keeps the full value.
        int horizontalPadding = enabled ? ButtonPanelHorizontalPadding - 2 : ButtonPanelHorizontalPadding;
        panel.setPadding(horizontalPadding, Padding, ButtonPanelHorizontalPadding, Padding);
        ImageView imageView = (ImageView)panel.getChildAt(0);
        Drawable image = ResourcesCompat.getDrawable(_context.getResources(), enabled ? R.drawable.del_act : R.drawable.del_unact, null);

        imageView.setEnabled(enabled);
        imageView.setImageDrawable(image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        panel.setId(i);
    }

    public void fillImageColumnData(IColumnInfo column, View view, Integer columnIndex, int i) throws LibraryException
    {
        Panel panel = (Panel)view;
        // The list icon column gets the button padding on both sides; the filter icon column gets
        // only Padding on the left and none on the right.
        panel.setPadding(columnIndex == ListIconColumnIndex ? ButtonPanelHorizontalPadding : Padding, 0,
                         columnIndex == ListIconColumnIndex ? ButtonPanelHorizontalPadding : 0, 0);
        panel.setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView)panel.getChildAt(0);
        int image = columnIndex == ListIconColumnIndex ? R.drawable.ico_more_horizontal : R.drawable.lejek_grey;
        imageView.setImageDrawable(ResourcesCompat.getDrawable(_context.getResources(), image, null));
        imageView.setScaleType(ImageView.ScaleType.FIT_END);

        // The list icon is always visible; the filter icon is set to GONE on rows with no active
        // value, so it takes no space.
        view.setVisibility(columnIndex != ListIconColumnIndex && !columnHasFilterValue(i) ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the name label with the header and the value label with readable text for the filter's
     * current value; the value label is hidden when that text is empty.
     */
    public void fillTextColumnData(IColumnInfo filter, View view, IColumnInfo column, Integer columnIndex, int i)
            throws Exception
    {
        Label label = (Label) view;
        CharSequence displayText = null;
        boolean isEmpty = true;

        switch(columnIndex)
        {
            case NameColumnIndex:
                String header = filter.getHeader();
                displayText = header;
                break;

            // Ordinary rows take the value from _filterMap; business rows take it from their
            // control, and only while columnHasFilterValue reports them active.
            case FilterValueColumnIndex:
                // Rows after the business block are described by _filterMap, and a row with no map
                // entry leaves displayText null.
                if(i > _businessFilterLastItemIndex)
                {
                    Map<FilterOperation, FilterValue> filterOperationMap = _filterMap.get(filter.getFieldMapping());
                    if (filterOperationMap != null)
                    {
                        Set<Map.Entry<FilterOperation, FilterValue>> operationSet = filterOperationMap.entrySet();
                        int count = operationSet.size();
                        Iterator<Map.Entry<FilterOperation, FilterValue>> iterator = operationSet.iterator();
                        // Only the first entry is shown, so with several operations the text
                        // depends on the map's iteration order; an empty map leaves displayText
                        // null and hides the label.
                        if (iterator.hasNext())
                        {
                            Map.Entry<FilterOperation, FilterValue> filterItem = iterator.next();
                            FilterValue filterValue = filterItem.getValue();
                            ColumnType columnType = filter.getColumnType();
                            boolean isDynamicEnumColumn = false;

                            // The decision rests on _selectedItem, not on the row's own filter, so
                            // while such an item is set it applies to every CheckBox and
                            // TriStateButton row.
                            if((columnType == ColumnType.CheckBox || columnType == ColumnType.TriStateButton) && _selectedItem != null && _selectedItem.getDynamicColumnProperties() != null)
                            {
                                isDynamicEnumColumn = true;
                            }
                            
                            if(columnType == ColumnType.ChooseFromTheList || isDynamicEnumColumn)
                            {
                                // trimQuotes drops the first and last characters, for example a
                                // six-character value "\"abc\"" becomes "abc"; a value of two
                                // characters or fewer becomes null and the label is hidden.
                                displayText = trimQuotes(filterValue.getValue().toString());
                            }
                            else
                            {
                                if (columnType == ColumnType.Date || columnType == ColumnType.Number)
                                {
                                    String format = filter.getFormat();
                                    // For Date and Number filters the value must be an Object[]
                                    // holding the begin and end of the range, either of which may
                                    // be null.
                                    displayText = getRangeDisplayValue((Object[])filterValue.getValue(), format);
                                }
                                else if (columnType == ColumnType.TriStateButton || columnType == ColumnType.CheckBox)
                                {
                                    // The value is compared with the String "1", so only a String
                                    // equal to "1" shows TAK; any other value, including an
                                    // Integer 1, shows NIE.
                                    String value = filterValue.getValue().equals("1") ? _context.getString(R.string.TAK) : _context.getString(R.string.NIE);
                                    displayText = value;
                                }
                                else
                                {
                                    displayText = filterValue.getValue().toString();
                                }
                            }
                        }
                        else
                        {
                            displayText = null;
                        }
                    }
                }
                else if(columnHasFilterValue(i))
                {
                    // Controls are looked up by row position, so _businessFilterControls must list
                    // the business controls in the same order as the first business rows.
                    IControl filterControl = _businessFilterControls.get(i);
                    if (filterControl instanceof ComboBox)
                    {
                         displayText = ((ComboBox)filterControl).getSelectedText();
                    }
                    else if (filterControl instanceof ZallaTia.Controls.DateTime.DateTimeRange)
                    {
                        String format = filter.getFormat();
                        if(format == null)
                        {
                            // A date range with no format falls back to "DS".
                            format = "DS";
                        }
                        displayText = getRangeDisplayValue(new Object[] {((DateTimeRange)filterControl).getDateTimeBegin(), ((DateTimeRange)filterControl).getDateTimeEnd()}, format);
                    }
                    else if (filterControl instanceof ZallaTia.Controls.CheckBox)
                    {
                        String value = ((CheckBox)filterControl).getIsChecked() ? _context.getString(R.string.TAK) : _context.getString(R.string.NIE);
                        displayText = value;
                    }
                    else if(filterControl instanceof DatePickerView)
                    {
                        displayText = ((DatePickerView)filterControl).getDate().toLocaleString();
                    }
                    else if(filterControl instanceof  ICustomFilter)
                    {
                        displayText = ((ICustomFilter)filterControl).getTextValue();
                    }
                    else
                    {
                        // An unknown control type throws; the exception passes through
                        // fillViewsWithData to getView, which replaces the whole row with an empty
                        // layout.
                        throw new LibraryException(Dictionary.getInstance().
                                translate("34871599-8803-4339-92b8-cab6043fa84e", "Nieznany typ kontorlki filtru biznesowego.", ContextType.Error));
                    }
                }
                else
                {
                    displayText = null;
                }
                break;

            // The icon column indexes and any unknown index reach this branch; a null index fails
            // earlier, when the switch unboxes the Integer.
            default:
                displayText = null;
                Logger.logMessage(Logger.LogType.Warning, "Nieprawidłowy indeks kolumny");
                break;
        }

        // String values go through ValueFormatter with no format; other character sequences are
        // set on the label unchanged.
        if(displayText instanceof String)
        {
            String textValue = ValueFormatter.getStringValue(displayText, null);
            label.setTextValue(textValue);
            if(textValue != null && textValue.length() != 0)
            {
                isEmpty = false;
            }
        }
        else
        {
            label.setTextValue(displayText);
            if(displayText != null && displayText.toString().length() != 0)
            {
                isEmpty = false;
            }
        }

        // Only the value label is hidden when empty; the name label stays visible even for an
        // empty header.
        label.setVisibility(columnIndex == FilterValueColumnIndex && isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds "Od: begin do: end", leaving out a missing side. For example [a, b] gives "Od: a do:
     * b", [null, b] gives "do: b", [a, null] gives "Od: a", and [null, null] gives an empty
     * string, which hides the label. The array must have at least two elements.
     */
    private String getRangeDisplayValue(Object[] range, String format) throws Exception
    {
        StringBuilder resultBuilder = new StringBuilder("");
        if(range[0] != null)
        {
            resultBuilder.append("Od: ");
            resultBuilder.append(ValueFormatter.getStringValue(range[0], format));
        }

        if(range[1] != null)
        {
            if(range[0] != null)
            {
                resultBuilder.append(" ");
            }

            resultBuilder.append("do: ");
            resultBuilder.append(ValueFormatter.getStringValue(range[1], format));
        }

        return resultBuilder.toString();
    }

    /**
     * Removes the first and last characters without checking that they are quotes.
     */
    private String trimQuotes(String textValue)
    {
        if (textValue.length() <= 2)
            return null;

        textValue = textValue.substring(1, textValue.length() - 1);
        return textValue;
    }

    /**
     * Walks the row's child views, skips those not tagged with an IColumnInfo, finds each column's
     * index from its field mapping, and picks a fill method from the column type. Column types not
     * listed in the switch are left untouched.
     */
    private void fillViewsWithData(int i, RowCreator.ViewHolder viewHolder) throws Exception
    {
        IColumnInfo rowObject = _filterItems.get(i);
        Iterator<View> iterator = viewHolder.getIterator();
        while (iterator.hasNext())
        {
            View view = iterator.next();
            if (view.getTag() instanceof IColumnInfo)
            {
                IColumnInfo columnInfo = (IColumnInfo)view.getTag();
                String fieldMapping = columnInfo.getFieldMapping();
                // _columnMap caches the name-to-index lookup across rows; an unknown mapping is
                // stored as null and looked up again on every pass.
                Integer index = _columnMap.get(fieldMapping);
                if (index == null && fieldMapping != null)
                {
                    if (fieldMapping.equals(NameColumn))
                    {
                        index = NameColumnIndex;
                    }
                    else if (fieldMapping.equals(ListIconColumn))
                    {
                        index = ListIconColumnIndex;
                    }
                    else if (fieldMapping.equals(FilterIconColumn))
                    {
                        index = FilterIconColumnIndex;
                    }
                    else if (fieldMapping.equals(FilterValueColumn))
                    {
                        index = FilterValueColumnIndex;
                    }
                    _columnMap.put(fieldMapping, index);
                }
                ColumnType columnType = columnInfo.getColumnType();

                // Date, ChooseFromTheList, Email, WebAddress, Number and Identifier columns all
                // share the text fill; a null column type would throw when the switch unboxes it.
                switch (columnType)
                {
                    case Image:
                        fillImageColumnData(rowObject, view, index, i);
                        break;

                    case ImageButton:
                        fillImageButtonColumnData(i, view);
                        break;

                    case Text:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;

                    case Date:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;

                    case ChooseFromTheList:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;

                    case Email:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;

                    case WebAddress:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;

                    case Number:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;

                    case Identifier:
                        fillTextColumnData(rowObject, view, columnInfo, index, i);
                        break;
                }
            }
        }
    }

    /**
     * @param i - indeks filtra.
     * @return True - jeżeli filtr ma wartość, false w przeciwnym wypadku.
     */
    private boolean columnHasFilterValue(int i)
    {
        // Read before the business check, so an index outside _filterItems throws even for
        // business rows.
        String fieldMapping = _filterItems.get(i).getFieldMapping();

        if(i <= _businessFilterLastItemIndex)
        {
            // contains boxes i to an Integer and compares by value, so a business row counts as
            // active when its position is in the list.
            return _businessActiveFilterList.contains(i);
        }
        return _filterMap.containsKey(fieldMapping);
    }

    /**
     * @param i - indeks filtra.
     * @return True - jeżeli filtr ma wartość i jest statyczny, w przeciwnym wypadku false.
     */
    public boolean isStaticFilter(int i)
    {
        // Business rows are never static; an ordinary row is static when the first entry of its
        // operation map says so.
        String fieldMapping = _filterItems.get(i).getFieldMapping();

        if(i > _businessFilterLastItemIndex)
        {
            Map<FilterOperation, FilterValue> filterOperationMap = _filterMap.get(fieldMapping);
            if (filterOperationMap != null)
            {
                // Assumes the operation map has at least one entry; an empty map would throw
                // NoSuchElementException here.
                FilterValue filterValue = filterOperationMap.entrySet().iterator().next().getValue();
                return filterValue.isStatic();
            }
        }
        return false;
    }

    /**
     * Metoda odświeżająca zawartość list view filtrów.
     * @param businessFilterLastItemIndex - Indeks ostatniego filtra biznesowego
     */
    public void refreshAdapter(int businessFilterLastItemIndex)
    {
        // The boundary must be set before notifyDataSetChanged, because the redraw that follows
        // uses it to split business rows from ordinary ones.
        _businessFilterLastItemIndex = businessFilterLastItemIndex;
        this.notifyDataSetChanged();
    }
}
