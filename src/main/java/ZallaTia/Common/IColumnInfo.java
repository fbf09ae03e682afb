package ZallaTia.Common;

/**
 * Kolumna listy (MultiRowList, lista atrybutowa, filtry i sortowanie): opis kolumny siatki z
 * formatem wartości (kod ValueFormatter) i informacją, czy wartość należy do indeksu wiersza.
 */
public interface IColumnInfo extends IDataGridColumnInfo {
    String getFormat();
    boolean isInIndex();
}
