package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IDataReader;

/**
 * Połączenie z bazą danych, przez które repozytoria wykonują zapytania.
 */
public interface IDbConnector {
    /**
     * Otwiera bazę danych, jeśli nie jest otwarta.
     */
    void open() throws LibraryException;

    /**
     * Czytnik wierszy wyniku; wywołujący zamyka go przez close().
     */
    IDataReader executeReader(DbExecuteSingleQuery query);

    void executeNonQuery(DbExecuteSingleQuery query);

    void executeNonQuery(String sql);

    /**
     * Pierwsza kolumna pierwszego wiersza (Integer, Double, String, byte[]) albo null.
     */
    Object executeScalar(DbExecuteSingleQuery query);

    Object executeScalar(String sql);

    /**
     * Pierwszy wiersz wyniku albo null, gdy wynik jest pusty.
     */
    DataRow executeOneRow(DbExecuteSingleQuery query);

    DataTable executeDataTable(DbExecuteSingleQuery query);

    /**
     * Transakcje można zagnieżdżać: wewnętrzne są punktami zapisu transakcji zewnętrznej.
     */
    void beginTransaction(String name);

    void commitTransaction();

    void rollbackTransaction();
}
