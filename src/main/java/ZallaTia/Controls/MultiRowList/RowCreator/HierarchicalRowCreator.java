package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.IColumnInfo;

import java.util.List;

/**
 * RowCreator dla list wielopoziomowych; zna liczbę poziomów kolumn.
 */
public class HierarchicalRowCreator extends RowCreator
{
    public HierarchicalRowCreator(RowCreatorParameters parameters, List<IColumnInfo> columns)
    {
        super(parameters, columns);
    }

    /**
     * Najwyższy poziom kolumny (kolumny bez poziomu są na poziomie 1).
     */
    public int getLevels()
    {
        int levels = 0;
        for (IColumnInfo column : _columns)
            levels = Math.max(levels, column.getLevel() == null ? 1 : column.getLevel());
        return levels;
    }
}
