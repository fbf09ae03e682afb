/*
 * Base class for list repositories that show entity data as name/value rows in a fixed
 * eight-column table. Subclasses call createColumns to set up the table schema and then createRow
 * once per line, passing values that follow the same column order. Both getData methods here
 * return null and are overridden by subclasses that build the table.
 */
package pl.zallatia.android.wapromobile.repository.datarepository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Repository.DbDataRepository;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.control.AttributeListClickAction;

public class BaseListDbDataRepository  extends DbDataRepository
{
	/**
	 * Order matters: createRow fills values by position, so adding or moving a column here needs
	 * the same change in createRow.
	 */
	protected DataColumnCollection createColumns()
	{
		DataColumnCollection Columns = new DataColumnCollection();
		
		Columns.add(new DataColumn("Name"));
		Columns.add(new DataColumn("Value"));
		Columns.add(new DataColumn("GroupId"));
		Columns.add(new DataColumn("GroupName"));
		Columns.add(new DataColumn("ImageId"));
		Columns.add(new DataColumn("ActionType"));
		Columns.add(new DataColumn("ActionValue"));
		Columns.add(new DataColumn("TextColor"));
		
		return Columns;
	}
	
	protected void createRow(DataTable dataTable, String name, Object value, int groupId, String groupName) throws LibraryException
	{
		// A plain row: no image, no click action and an empty action value.
		createRow(dataTable, name, value, groupId, groupName, -1, AttributeListClickAction.NoAction, "");
	}
	
	protected void createRow(DataTable dataTable, String name, Object value, int groupId, String groupName, int imageId, AttributeListClickAction actionType, String actionValue) throws LibraryException
	{
		List<Object> columns = new ArrayList<Object>();
		columns.add(name);
		columns.add(value);
		columns.add(groupId);
		columns.add(groupName);
		// A negative image id means no image and is stored as null.
		columns.add(imageId >= 0 ? imageId : null);
		columns.add(actionType.getValue());
		columns.add(actionValue);
		// Rows whose action opens a URL are coloured blue and all others black.
		columns.add(actionType == AttributeListClickAction.ShowUrl || actionType == AttributeListClickAction.ShowUrlWithoutCheck ? Color.BLUE : Color.BLACK);
		dataTable.loadDataRow(columns.toArray());
	}

	@Override
	public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception 
	{
		return null;
	}

	@Override
	public IData getData(ClientRequestInfo requestInfo, EntityData entityData, DataSpecification dataSpecification, 
			SortManager sortManager, FilterManager filterManager) throws Exception 
	{
		return null;
	}
}
