package ZallaTia.Data;

import java.util.Locale;

/**
 * Typ wartości parametru lub kolumny bazy danych.
 */
public enum DbType {
    Integer, Real, Text, DateTime, Boolean, Blob, NULL;

    /**
     * Zamienia typ zadeklarowany w SQL (np. z PRAGMA table_info) na DbType. Brak typu daje NULL;
     * typ nieznany traktowany jest jak tekst.
     */
    public static DbType getType(String declaredType) {
        if (declaredType == null || declaredType.trim().isEmpty())
            return NULL;
        String type = declaredType.trim().toUpperCase(Locale.ROOT);
        if (type.equals("BIT") || type.startsWith("BOOL"))
            return Boolean;
        if (type.contains("DATE") || type.contains("TIME"))
            return DateTime;
        if (type.contains("INT"))
            return Integer;
        if (type.contains("CHAR") || type.contains("CLOB") || type.contains("TEXT") || type.contains("UNIQUEIDENTIFIER"))
            return Text;
        if (type.contains("BLOB") || type.contains("BINARY") || type.contains("IMAGE"))
            return Blob;
        if (type.contains("REAL") || type.contains("FLOA") || type.contains("DOUB") || type.contains("NUMERIC")
                || type.contains("DECIMAL") || type.contains("MONEY"))
            return Real;
        return Text;
    }
}
