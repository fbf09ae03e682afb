/*
 * Stores the description of a list column behind IColumnInfo getters and setters: data mapping,
 * header, level, sizes, format, attributes and user-permission flags. It has no behaviour beyond a
 * few null conversions. Subclasses only pick the ColumnType passed to the constructor and add
 * their own flags. Boxed Integer fields use null to mean "not set". setHeight, setShowName and
 * setShowSeparator fold null into 0 or false, so their getters return primitives.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.DynamicColumnProperties;
import ZallaTia.Common.IColumnInfo;

import java.util.UUID;

/**
 * Opis kolumny listy (wspólny dla kolumn tekstowych, pól wyboru i obrazków): pole danych,
 * nagłówek, poziom (linia wiersza), rozmiary, format wartości, atrybuty wyglądu i flagi.
 */
public abstract class ColumnInfo implements IColumnInfo
{
    /**
     * Generated per instance, so two columns with equal settings still have different object ids;
     * no setter changes it.
     */
    private final UUID _objectId = UUID.randomUUID();
    /**
     * A plain int starting at 0, unlike the nullable component column id below.
     */
    private int _columnId;
    private Integer _componentColumnId;
    /**
     * Set by the subclass constructor but still replaceable through setColumnType, which does not
     * change the subclass itself.
     */
    private ColumnType _columnType;
    /**
     * Starts as an empty ColumnAttributes, so the getter returns an object until a caller replaces
     * it.
     */
    private ColumnAttributes _columnAttributes = new ColumnAttributes();
    private DynamicColumnProperties _dynamicColumnProperties;
    /**
     * Field and parent mappings are stored exactly as given; nothing here checks them against
     * data.
     */
    private String _fieldMapping;
    private String _parentMapping;
    private String _header;
    private String _format;
    /**
     * Null means no level is set; minimum and maximum width follow the same null-as-unset rule.
     */
    private Integer _level;
    /**
     * Width and height are plain ints starting at 0.
     */
    private int _width;
    private int _height;
    private Integer _minWidth;
    private Integer _maxWidth;
    private boolean _canUserReorder;
    private boolean _canUserResize;
    /**
     * Sorting is allowed and read-only is on by default; the other permission and display flags
     * start false.
     */
    private boolean _canUserSort = true;
    private boolean _isFrozen;
    private boolean _isHidden;
    private boolean _isReadOnly = true;
    private boolean _isInIndex;
    private boolean _showName;
    private boolean _showSeparator;
    private int _leftPadding;
    private int _rightPadding;

    protected ColumnInfo(ColumnType columnType)
    {
        _columnType = columnType;
    }

    @Override
    public UUID getObjectId()
    {
        return _objectId;
    }

    @Override
    public int getColumnId()
    {
        return _columnId;
    }

    @Override
    public void setColumnId(int columnId)
    {
        _columnId = columnId;
    }

    @Override
    public Integer getComponentColumnId()
    {
        return _componentColumnId;
    }

    @Override
    public void setComponentColumnId(Integer componentColumnId)
    {
        _componentColumnId = componentColumnId;
    }

    @Override
    public ColumnType getColumnType()
    {
        return _columnType;
    }

    @Override
    public void setColumnType(ColumnType columnType)
    {
        _columnType = columnType;
    }

    @Override
    public ColumnAttributes getColumnAttributes()
    {
        return _columnAttributes;
    }

    @Override
    public void setColumnAttributes(ColumnAttributes columnAttributes)
    {
        _columnAttributes = columnAttributes;
    }

    @Override
    public DynamicColumnProperties getDynamicColumnProperties()
    {
        return _dynamicColumnProperties;
    }

    @Override
    public void setDynamicColumnProperties(DynamicColumnProperties dynamicColumnProperties)
    {
        _dynamicColumnProperties = dynamicColumnProperties;
    }

    @Override
    public String getFieldMapping()
    {
        return _fieldMapping;
    }

    @Override
    public void setFieldMapping(String fieldMapping)
    {
        _fieldMapping = fieldMapping;
    }

    @Override
    public String getParentMapping()
    {
        return _parentMapping;
    }

    @Override
    public void setParentMapping(String parentMapping)
    {
        _parentMapping = parentMapping;
    }

    @Override
    public String getHeader()
    {
        return _header;
    }

    @Override
    public void setHeader(String header)
    {
        _header = header;
    }

    @Override
    public String getFormat()
    {
        return _format;
    }

    /**
     * Stored unparsed; getFormat returns it unchanged, and it is null until set.
     */
    public void setFormat(String format)
    {
        _format = format;
    }

    @Override
    public Integer getLevel()
    {
        return _level;
    }

    @Override
    public void setLevel(Integer level)
    {
        _level = level;
    }

    @Override
    public int getWidth()
    {
        return _width;
    }

    @Override
    public void setWidth(int width)
    {
        _width = width;
    }

    @Override
    public int getHeight()
    {
        return _height;
    }

    @Override
    public void setHeight(Integer height)
    {
        // A null height is stored as 0, because the field is a primitive and getHeight returns
        // int.
        _height = height == null ? 0 : height;
    }

    @Override
    public Integer getMinWidth()
    {
        return _minWidth;
    }

    @Override
    public void setMinWidth(Integer minWidth)
    {
        _minWidth = minWidth;
    }

    @Override
    public Integer getMaxWidth()
    {
        return _maxWidth;
    }

    @Override
    public void setMaxWidth(Integer maxWidth)
    {
        _maxWidth = maxWidth;
    }

    @Override
    public boolean canUserReorder()
    {
        return _canUserReorder;
    }

    @Override
    public void setCanUserReorder(boolean canUserReorder)
    {
        _canUserReorder = canUserReorder;
    }

    @Override
    public boolean canUserResize()
    {
        return _canUserResize;
    }

    @Override
    public void setCanUserResize(boolean canUserResize)
    {
        _canUserResize = canUserResize;
    }

    @Override
    public boolean canUserSort()
    {
        return _canUserSort;
    }

    @Override
    public void setCanUserSort(boolean canSort)
    {
        _canUserSort = canSort;
    }

    @Override
    public boolean isFrozen()
    {
        return _isFrozen;
    }

    @Override
    public void setIsFrozen(boolean isFrozen)
    {
        _isFrozen = isFrozen;
    }

    @Override
    public boolean isHidden()
    {
        return _isHidden;
    }

    @Override
    public void setIsHidden(boolean isHidden)
    {
        _isHidden = isHidden;
    }

    @Override
    public boolean isReadOnly()
    {
        return _isReadOnly;
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly)
    {
        _isReadOnly = isReadOnly;
    }

    @Override
    public boolean isInIndex()
    {
        return _isInIndex;
    }

    public void setIsInIndex(boolean isInIndex)
    {
        _isInIndex = isInIndex;
    }

    public int getLeftPadding()
    {
        return _leftPadding;
    }

    public void setLeftPadding(int leftPadding)
    {
        _leftPadding = leftPadding;
    }

    public int getRightPadding()
    {
        return _rightPadding;
    }

    public void setRightPadding(int rightPadding)
    {
        _rightPadding = rightPadding;
    }

    @Override
    public boolean showName()
    {
        return _showName;
    }

    @Override
    public void setShowName(Boolean showName)
    {
        // Null counts as false; only a true Boolean turns the name on.
        _showName = showName != null && showName;
    }

    @Override
    public boolean showSeparator()
    {
        return _showSeparator;
    }

    @Override
    public void setShowSeparator(Boolean showSeparator)
    {
        // Same null-as-false rule as setShowName.
        _showSeparator = showSeparator != null && showSeparator;
    }
}
