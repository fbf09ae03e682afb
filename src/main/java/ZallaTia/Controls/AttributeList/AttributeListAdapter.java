/*
 * Shows the rows of an attribute list by turning a data source into a flat list of display items
 * and building one Android view per item. The constructor registers a load callback on the data
 * source; when it fires, refreshAdapter asks DisplayItemsCreator to rebuild the shared
 * _displayItems list, which getCount, getItem and getView then read, and notifies the list.
 * getView gets or reuses a row from AttributeRowCreator and fills the ViewHolder kept in its tag,
 * choosing section or name/value filling by the item's display type.
 */
package ZallaTia.Controls.AttributeList;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Controls.ProgressBar;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeListAdapter extends BaseAdapter {
    private final Context _context;
    private final AttributeRowCreator _rowCreator;
    private final DisplayItemsCreator _displayItemsCreator;
    private final List<DisplayItem> _displayItems = new ArrayList<>();
    /**
     * Attribute id looked up on each column to pick the section column; only the first column
     * carrying it counts.
     */
    private static final int IndexAttributeId = 224;

	public AttributeListAdapter(Context context, IDataSource dataSource, String groupMapping, PresentationType presentationType, Integer nameColumnWidthInColumnPresentation, List<IColumnInfo> columns, String nameColumnMapping, String valueColumnMapping) throws Exception {
		_context = context;
		// _onLoaded is a field initializer, so it already holds its callback object when the
		// constructor body runs here.
		dataSource.setOnLoaded(_onLoaded);
		_rowCreator = new AttributeRowCreator(context, nameColumnWidthInColumnPresentation);
		String sectionMapping = null;
		// Without a group mapping no section column is searched and null is passed on.
		if (groupMapping != null)
			sectionMapping = findSectionColumns(columns);
		_displayItemsCreator = new DisplayItemsCreator(presentationType, dataSource, _displayItems, groupMapping, columns, nameColumnMapping, valueColumnMapping, sectionMapping);
    }

    /**
     * Returns the field mapping of the first column that has attribute IndexAttributeId and stops
     * the loop there; an empty list or no match gives null.
     */
    private String findSectionColumns(List<IColumnInfo> columns) {
        String nameColumnMapping = null;
        for (Iterator<IColumnInfo> i = columns.iterator(); i.hasNext() && nameColumnMapping == null; ) {
            IColumnInfo column = i.next();
            ColumnAttribute indexAttribute = column.getColumnAttributes().getAttribute(IndexAttributeId);
            if (indexAttribute != null)
                nameColumnMapping = column.getFieldMapping();
        }
        return nameColumnMapping;
    }

	/**
	 * Items are rebuilt before notifying, so the list queries the new count and items rather than
	 * the old ones.
	 */
	public void refreshAdapter() throws Exception {
		groupDataSource();
        notifyDataSetChanged();
	}

	protected void groupDataSource() throws Exception {
		_displayItemsCreator.create();
	}

	@Override
	public int getCount() {
		return _displayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _displayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View productRow, ViewGroup parent) {
        LinearLayout view;
        try {
            final DisplayItem displayItem = _displayItems.get(position);
            // A recycled view is reused as is; Android passes back only a view of the same
            // getItemViewType, so its holder matches this item's type. Rows are created with a
            // null column type, so type 4 rows get a progress bar and types 1 and 3 a text label.
            if (productRow == null)
                view = _rowCreator.createRow(displayItem.getDisplayItemType(), null);
            else
                view = (LinearLayout) productRow;
            Object tag = view.getTag();
            AttributeRowCreator.ViewHolder holder = (AttributeRowCreator.ViewHolder) tag;
            fillData(holder, displayItem);
            // The last row asks for focus each time it is bound.
            if (position == getCount() - 1)
                view.requestFocus();
        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            // On any failure the error is reported and an empty layout is returned, so the list
            // can still draw this position.
            view = new LinearLayout(_context);
        }
        return view;
	}

	@Override
	public int getItemViewType(int position) {
		return _displayItems.get(position).getDisplayItemType();
	}

	@Override
	public int getViewTypeCount() {
		// Allows types 0 to 4; every value from getItemViewType must stay below this count.
		return 5;
	}

	private void fillData(AttributeRowCreator.ViewHolder viewHolder, DisplayItem displayItem) throws Exception {
		int displayItemType = displayItem.getDisplayItemType();
		switch (displayItemType) {
			// section row
			case 0:
				fillSectionData(viewHolder, displayItem);
				break;
			// name/value rows
			case 1:
			case 3:
			case 4:
				fillDataData(viewHolder, displayItem);
				break;
		}
	}

	private void fillSectionData(AttributeRowCreator.ViewHolder viewHolder, DisplayItem displayItem) {
		String value = displayItem.getNameInColumnPresentation();
		Header section = viewHolder.section;
		section.setTextValue(value);
	}

	private void fillDataData(AttributeRowCreator.ViewHolder viewHolder, DisplayItem displayItem) throws Exception {
		fillNameData(viewHolder, displayItem);
		fillValueData(viewHolder, displayItem);
	}

	private void fillNameData(AttributeRowCreator.ViewHolder viewHolder, DisplayItem displayItem) {
		String value = displayItem.getNameInColumnPresentation();
		Label name = viewHolder.name;
		name.setText(value);
	}

	/**
	 * Text values use the column's format, or a null format when the item has no column info.
	 * Progress values become an int: null gives 0, Float and BigDecimal are truncated (42.9 gives
	 * 42), and anything else is cast to Integer, where another type throws and is caught in
	 * getView.
	 */
	private void fillValueData(AttributeRowCreator.ViewHolder viewHolder, DisplayItem displayItem) throws Exception {
		Object displayValue = displayItem.getValueInColumnPresentation();
		View valueContent = viewHolder.value;
		if (valueContent instanceof Label) {
			String value = null;
			IColumnInfo columnInfo = displayItem.getColumnInfo();
			String format=null;
			if(columnInfo!=null)
				format=columnInfo.getFormat();
			value = ValueFormatter.getStringValue(displayValue, format);
			Label valueLabel = (Label) valueContent;
			valueLabel.setText(value);
		} else {
			int progress = 0;
			if (displayValue == null)
				progress = 0;
			else if (displayValue instanceof Float) {
				Float floatValue = (Float) displayValue;
				progress = floatValue.intValue();
			}
			else if (displayValue instanceof BigDecimal) {
				BigDecimal floatValue = (BigDecimal) displayValue;
				progress = floatValue.intValue();
			}
			else
				progress = (Integer) displayValue;

			ProgressBar valueProgress = (ProgressBar) valueContent;
			valueProgress.setProgress(progress);
		}
	}

	protected IBaseDataSource.OnLoaded _onLoaded = new IBaseDataSource.OnLoaded() {
		@Override
		public void loaded() throws Exception {
			refreshAdapter();
		}
	};

}
