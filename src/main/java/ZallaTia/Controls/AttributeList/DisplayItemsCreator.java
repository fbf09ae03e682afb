/*
 * Builds the flat list of display items for an attribute list from a data source's filtered rows.
 * `create` empties the caller's output list and then either walks the rows directly or first sorts
 * the data source ascending by the group field and adds a header item each time that field's value
 * changes. The presentation decides the item shape. `Row` gives one name/value item per row.
 * `Column` gives one item per column whose `isInIndex` is false. The output list is shared with
 * the caller and changed in place.
 */
package ZallaTia.Controls.AttributeList;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItem;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.IDataSource;

import java.util.Iterator;
import java.util.List;

public class DisplayItemsCreator
{
	private final PresentationType _presentation;
	private final IDataSource _dataSource;
	/**
	 * Owned by the caller and filled in place; each `create` call clears it first so repeated
	 * builds do not pile up items.
	 */
	private final List<DisplayItem> _displayItems;

	/**
	 * A null value selects the ungrouped view; otherwise it names the field used both for sorting
	 * and for detecting section breaks.
	 */
	private final String _groupBy;
	private final List<IColumnInfo> _columnList;
	private final String _nameMapping;
	private final String _valueMapping;
	private final String _sectionMapping;

	public DisplayItemsCreator(PresentationType presentation, IDataSource dataSource, List<DisplayItem> displayItems, String groupBy, List<IColumnInfo> columnList, String nameMapping, String valueMapping, String sectionMapping)
	{
		_presentation = presentation;
		_dataSource = dataSource;
		_displayItems = displayItems;

		_groupBy = groupBy;
		_columnList = columnList;
		_nameMapping =nameMapping;
		_valueMapping = valueMapping;
		_sectionMapping = sectionMapping;
	}

	/**
	 * In the grouped branch the sort must run before the build, because section detection only
	 * compares each row with the one before it.
	 */
	public void create() throws Exception
	{
		_displayItems.clear();

		if(_groupBy == null)
		{
			createNormalView();
		}
		else
		{
			sortDataSourceByGroupColumn();
			createGroupedView();
		}
	}

	/**
	 * Applies a single ascending key to the data source itself, so the source stays sorted by the
	 * group field after this build.
	 */
	private void sortDataSourceByGroupColumn() throws Exception
	{
		ElementDescription element = new ElementDescription(_groupBy);
		SortSpecification sortSpecification = new SortSpecification(element, SortDirection.Ascending);
		SortManager sortManager = new SortManager();
		sortManager.add(sortSpecification);

		_dataSource.sort(sortManager);
	}

	private void createNormalView() throws Exception
	{
		// When there is no row collection nothing is added and the output list stays empty.
		DataRowCollection drColl = _dataSource.getDataRowCollection();
		if(drColl != null)
		{
			Iterable<DataRow> iterable = drColl.filteredIterator();
			for(DataRow dataRow : iterable)
			{
				switch(_presentation)
				{
					case Row:
						createVerticalItems(dataRow);
						break;

					case Column:
						createHorizontalItems(dataRow);
						break;

					// Any presentation other than `Row` or `Column` stops the build with an
					// exception; items already added stay in the list.
					default:
						throw new NullPointerException("Brak danego typu prezentacji listy atrybutowej.");
				}
			}
		}
	}

	private void createGroupedView() throws Exception
	{
		// Starting from null makes the first row always open a section, since a string never
		// equals null.
		String lastSection = null;

		DataRowCollection drColl = _dataSource.getDataRowCollection();
		if(drColl != null)
		{
			Iterable<DataRow> iterable = drColl.filteredIterator();
			for(DataRow dataRow : iterable)
			{
				// Rows are sorted by the group column, so a new section starts whenever its value changes
				lastSection = createSectionRow(lastSection, dataRow);

				switch(_presentation)
				{
					case Row:
						createVerticalItems(dataRow);
						break;

					case Column:
						createHorizontalItems(dataRow);
						break;

					default:
						throw new NullPointerException("Brak danego typu prezentacji listy atrybutowej.");
				}
			}
		}
	}

	/**
	 * For group values A, A, B the rows get headers before row 1 and row 3. The header text comes
	 * from the section field, which can differ from the group field. The returned value must be
	 * passed back in on the next call.
	 */
	private String createSectionRow(String lastSection, DataRow dataRow) throws LibraryException
	{
		String actualSection = dataRow.getValueAsString(_groupBy);
		if(actualSection.equals(lastSection) == false)
		{
			String header = dataRow.getValueAsString(_sectionMapping);

			DisplayItem displayItem = new DisplayItem(0, header, null);
			displayItem.setDataRow(dataRow);
			_displayItems.add(displayItem);

			lastSection = actualSection;
		}

		return lastSection;
	}

	private void createHorizontalItems(DataRow dataRow) throws LibraryException
	{
		for(IColumnInfo column : _columnList)
		{
			// Columns flagged as in index are left out of the item list.
			if(column.isInIndex() == false)
			{
				Object value = dataRow.getValueAsObject(column.getFieldMapping());

				// Progress-bar columns get type 4 and all others type 3. The value stays a raw
				// object, and the attached column info carries its rendering details.
				int diplayItemType = 0;
				switch (column.getColumnType())
				{
					case ProgressBar:
						diplayItemType = 4;
						break;

					default:
						diplayItemType = 3;
						break;
				}
				DisplayItem displayItem = new DisplayItem(diplayItemType, column.getHeader(), value);
				displayItem.setColumnInfo(column);
				_displayItems.add(displayItem);
			}
		}
	}

	private void createVerticalItems(DataRow dataRow) throws Exception
	{
		// Name/value rows use item type 1 and keep a reference to their source row.
		Integer viewType = 1;

		String name = dataRow.getValueAsString(_nameMapping);
		// When the column bound to the value field has a non-empty format, the raw value goes
		// through `ValueFormatter`; otherwise the row's own string conversion is used.
		String valueFormat = getColumnFormat(_valueMapping);
		String value;
		if(valueFormat != null && valueFormat.length() > 0)
		{
			Object valueToFormat = dataRow.getValueAsObject(_valueMapping);
			value = ValueFormatter.getStringValue(valueToFormat, valueFormat);
		}
		else
		{
			value = dataRow.getValueAsString(_valueMapping);
		}
		DisplayItem displayItem = new DisplayItem(viewType, name, value);
		displayItem.setDataRow(dataRow);
		_displayItems.add(displayItem);
	}

	/**
	 * Linear scan that returns the format of the first column whose field mapping equals the
	 * argument; the result is null for a null mapping, a null column list or no match.
	 */
	private String getColumnFormat(String columnMapping)
	{
		String result = null;

		if(columnMapping != null)
		{
			if(_columnList != null)
			{
				boolean found = false;
				Iterator<IColumnInfo> iterator = _columnList.iterator();
				while(iterator.hasNext() == true && found == false)
				{
					IColumnInfo column = iterator.next();
					String fieldMapping = column.getFieldMapping();
					if(fieldMapping != null && fieldMapping.equals(columnMapping) == true)
					{
						result = column.getFormat();
						found = true;
					}
				}
			}
		}

		return result;
	}
}
