/*
 * An immutable pair naming the column to sort by, through its field mapping, and the direction.
 * Both are fixed in the constructor, and only getters are exposed.
 */
package ZallaTia.Controls.MultiRowList.Sort;

import ZallaTia.Common.SortDirection;

/**
 * Sortowanie listy: kolumna (mapowanie pola) i kierunek.
 */
public class SortParameters
{
    private final String _sortFieldMapping;
    private final SortDirection _sortDirection;

    public SortParameters(String sortFieldMapping, SortDirection sortDirection)
    {
        _sortFieldMapping = sortFieldMapping;
        _sortDirection = sortDirection;
    }

    public String getSortFieldMapping()
    {
        return _sortFieldMapping;
    }

    public SortDirection getSortDirection()
    {
        return _sortDirection;
    }
}
