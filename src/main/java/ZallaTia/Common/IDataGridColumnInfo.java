/*
 * Describes one data grid column: its ID and type, field and parent mappings, header, size limits,
 * level, attributes and dynamic properties. It also holds flags for reordering, resizing, sorting,
 * freezing, hiding, read-only, name display and separators. Nearly every getter has a matching
 * setter, so implementations are mutable.
 */
package ZallaTia.Common;

public interface IDataGridColumnInfo extends IObjectIdentity {

	/**
	 * The reorder, resize and sort capability flags here are changed by the setCanUser setters
	 * further down.
	 */
	public boolean canUserReorder();

	public boolean canUserResize();

	public boolean canUserSort();

	public ColumnAttributes getColumnAttributes();

	public int getColumnId();

	public ColumnType getColumnType();

	public Integer getComponentColumnId();

	public DynamicColumnProperties getDynamicColumnProperties();

	public String getFieldMapping();

	public String getHeader();

	public int getHeight();

	/**
	 * Level, component column ID and the width limits are typed Integer rather than int, so
	 * implementations may return null for them.
	 */
	public Integer getLevel();

	public Integer getMaxWidth();

	public Integer getMinWidth();

	public String getParentMapping();

	public int getWidth();

	public boolean isFrozen();

	public boolean isHidden();

	public boolean isReadOnly();

	public void setCanUserReorder(boolean canUserReorder);

	public void setCanUserResize(boolean canUserResize);

	public void setCanUserSort(boolean canSort);

	public void setColumnAttributes(ColumnAttributes columnAttributes);

	public void setColumnId(int columnId);

	public void setColumnType(ColumnType columnType);

	public void setComponentColumnId(Integer componentColumnId);

	public void setDynamicColumnProperties(DynamicColumnProperties dynamicColumnProperties);

	public void setFieldMapping(String fieldMapping);

	public void setHeader(String header);

	public void setHeight(Integer height);

	public void setIsFrozen(boolean isFrozen);

	public void setIsHidden(boolean isHidden);

	public void setIsReadOnly(boolean isReadOnly);

	public void setLevel(Integer level);

	public void setMaxWidth(Integer maxWidth);

	public void setMinWidth(Integer minWidth);

	public void setParentMapping(String parentMapping);

	public void setShowName(Boolean showName);

	public void setShowSeparator(Boolean showSeparator);

	public void setWidth(int width);

	public boolean showName();

	public boolean showSeparator();

}
