package ZallaTia.Data;

/**
 * Dane zwracane przez repozytorium listy: tabela danych z jej specyfikacją.
 */
public interface IData {
    DataTable getData();

    void setSpecification(DataSpecification specification);

    DataSpecification getSpecification();

    /**
     * Liczba wszystkich wierszy danych.
     */
    int totalRowCount();
}
