package ZallaTia.Controls;

import ZallaTia.Data.DataRow;

import java.util.List;

/**
 * Kontrolka pokazująca wiersze źródła danych, z których część może być wybrana.
 */
public interface IColumnsComponent
{
    List<DataRow> getSelectedItems();
    void setBackgroundColor(int backgroundColor);
}
