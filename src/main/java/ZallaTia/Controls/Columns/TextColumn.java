package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

/**
 * Kolumna z wartością pokazywaną jako tekst (domyślnie typu Text).
 */
public class TextColumn extends ColumnInfo
{
    public TextColumn()
    {
        this(ColumnType.Text);
    }

    public TextColumn(ColumnType columnType)
    {
        super(columnType);
    }
}
