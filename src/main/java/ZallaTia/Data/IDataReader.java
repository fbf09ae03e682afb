package ZallaTia.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Odczyt kolejnych wierszy wyniku zapytania. Kolumny wskazuje się pozycją (getOrdinal); wartość
 * NULL czytana jest jako null.
 */
public interface IDataReader {
    /**
     * Przechodzi do następnego wiersza; false, gdy wierszy już nie ma.
     */
    boolean nextResult();

    /**
     * To samo co nextResult.
     */
    boolean read();

    /**
     * Pozycja kolumny o danej nazwie albo -1, gdy wynik jej nie ma.
     */
    int getOrdinal(String columnName);

    /**
     * true dla wartości NULL i dla pozycji spoza wyniku (np. -1).
     */
    boolean isDBNull(int ordinal);

    Integer getInt32(int ordinal);

    String getString(int ordinal);

    BigDecimal getReal(int ordinal);

    Double getDouble(int ordinal);

    Boolean getBoolean(int ordinal);

    Date getDateTime(int ordinal);

    byte[] getBytes(int ordinal);

    Object getValue(int ordinal);

    /**
     * Zwalnia zapytanie.
     */
    void close();
}
