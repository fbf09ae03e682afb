package ZallaTia.Data;

import java.util.ArrayList;

/**
 * Kolumny tabeli danych w kolejności wartości wiersza.
 */
public class DataColumnCollection extends ArrayList<DataColumn> {

    /**
     * Zwraca pozycję kolumny o danej nazwie (bez rozróżniania wielkości liter, gdy brak dokładnej)
     * albo -1.
     */
    public int getIndex(String name) {
        for (int i = 0; i < size(); i++)
            if (get(i).getName().equals(name))
                return i;
        for (int i = 0; i < size(); i++)
            if (get(i).getName().equalsIgnoreCase(name))
                return i;
        return -1;
    }
}
