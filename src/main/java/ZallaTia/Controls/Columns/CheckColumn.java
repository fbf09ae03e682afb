package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

/**
 * Kolumna z wartością logiczną pokazywaną jako pole wyboru.
 */
public class CheckColumn extends ColumnInfo
{
    public CheckColumn()
    {
        super(ColumnType.CheckBox);
    }
}
