/*
 * Describes an image column and only fixes its type to Image.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

/**
 * Kolumna z obrazkiem (ikoną).
 */
public class ImageColumn extends ColumnInfo
{
    public ImageColumn()
    {
        super(ColumnType.Image);
    }
}
