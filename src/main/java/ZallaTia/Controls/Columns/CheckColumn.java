/*
 * Describes a column shown as a checkbox, fixing its type to CheckBox at construction. It also
 * stores a three-state flag and the text for an empty value, for whatever renders the column.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

/**
 * Kolumna z wartością logiczną pokazywaną jako pole wyboru; trójstanowa pokazuje brak wartości
 * tekstem setEmptyValueText.
 */
public class CheckColumn extends ColumnInfo
{
    private boolean _isThreeState = false;
    private String _emptyValueText;

    public CheckColumn()
    {
        super(ColumnType.CheckBox);
    }

    public boolean isThreeState()
    {
        return _isThreeState;
    }

    public void setIsThreeState(boolean isThreeState)
    {
        _isThreeState = isThreeState;
    }

    public String getEmptyValueText()
    {
        return _emptyValueText;
    }

    public void setEmptyValueText(String emptyValueText)
    {
        _emptyValueText = emptyValueText;
    }
}
