/*
 * Holds one column name, fixed at construction; row values are looked up by it.
 */
package ZallaTia.Data;

/**
 * Kolumna tabeli danych.
 */
public class DataColumn {
    private final String _name;

    public DataColumn(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
