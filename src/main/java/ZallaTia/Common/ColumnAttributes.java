package ZallaTia.Common;

import java.util.ArrayList;

/**
 * Atrybuty wyświetlania jednej kolumny.
 */
public class ColumnAttributes extends ArrayList<ColumnAttribute> {

    /**
     * Atrybut danego typu (ostatnio dodany); null, gdy go brak.
     */
    public ColumnAttribute getAttribute(int attributeTypeId) {
        ColumnAttribute result = null;
        for (ColumnAttribute attribute : this) {
            if (attribute.getAttributeTypeId() == attributeTypeId) {
                result = attribute;
            }
        }
        return result;
    }
}
