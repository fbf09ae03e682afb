package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.Exception.LibraryException;

/**
 * Filtr listy z własną kontrolką wyboru (np. drzewo kategorii): nagłówek, tekst wybranej
 * wartości, wybrane pozycje, sprawdzenie i czyszczenie.
 */
public interface ICustomFilter
{
    void beforeShow() throws Exception;
    boolean validate() throws Exception;
    String getHeaderText();
    CharSequence getTextValue() throws LibraryException;
    Object getSelectedItems() throws Exception;
    void clearValue(Object defaultValue);
}
