package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

/**
 * Kolumna z wartością pokazywaną jako tekst (domyślnie typu Text). Pusta wartość może ukrywać
 * kolumnę w wierszu; kolumna może być edytowalna i dostępna w filtrach użytkownika.
 */
public class TextColumn extends ColumnInfo
{
    private boolean _hiddenIfEmpty = false;
    private boolean _isEditable = false;
    private boolean _canUserFilter = true;

    public TextColumn()
    {
        this(ColumnType.Text);
    }

    public TextColumn(ColumnType columnType)
    {
        super(columnType);
    }

    public boolean isHiddenIfEmpty()
    {
        return _hiddenIfEmpty;
    }

    public void setHiddenIfEmpty(boolean hiddenIfEmpty)
    {
        _hiddenIfEmpty = hiddenIfEmpty;
    }

    public boolean isEditable()
    {
        return _isEditable;
    }

    public void setIsEditable(boolean isEditable)
    {
        _isEditable = isEditable;
    }

    public boolean canUserFilter()
    {
        return _canUserFilter;
    }

    public void setCanUserFilter(boolean canUserFilter)
    {
        _canUserFilter = canUserFilter;
    }
}
