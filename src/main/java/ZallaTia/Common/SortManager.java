/*
 * Holds sort specifications in the order they were added and sorts a row collection in place. For
 * each comparison, the specifications are tried in turn: each reads the value under its element
 * mapping from both rows, and the first non-zero result decides, negated for descending order.
 */
package ZallaTia.Common;

import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Sortuje wiersze danych według kolejnych specyfikacji (pierwsza decyduje, następne rozstrzygają
 * remisy). Teksty porównywane są według polskiego porządku alfabetycznego bez rozróżniania
 * wielkości liter, puste wartości są na początku rosnącego porządku. Sortowanie jest stabilne.
 */
public class SortManager {

    private final List<SortSpecification> _specifications = new ArrayList<SortSpecification>();

    public void add(SortSpecification specification) {
        _specifications.add(specification);
    }

    public void sort(DataRowCollection rows) {
        // A Polish collator at SECONDARY strength ignores case but not accents, so "ala" and "Ala"
        // tie while "a" and "ą" do not.
        final Collator collator = Collator.getInstance(new Locale("pl", "PL"));
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(rows, new Comparator<DataRow>() {
            @Override
            public int compare(DataRow first, DataRow second) {
                for (SortSpecification specification : _specifications) {
                    String mapping = specification.getElement().getElementMapping();
                    int result = compareValues(collator, first.getValueAsObject(mapping), second.getValueAsObject(mapping));
                    if (result != 0) {
                        // Negating reverses the order, which also moves empty values to the end
                        // when sorting in descending order.
                        return specification.getSortDirection() == SortDirection.Descending ? -result : result;
                    }
                }
                return 0;
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Collator collator, Object first, Object second) {
        if (first == null || second == null) {
            // null sorts before any value: (null, 5) gives -1, (5, null) gives 1, and two nulls
            // tie.
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        if (first instanceof String && second instanceof String) {
            return collator.compare(first, second);
        }
        if (first instanceof Number && second instanceof Number) {
            // Numbers of different classes are compared by their double value, so Integer 2 and
            // Long 2 tie and 2 comes before 2.5.
            return Double.compare(((Number) first).doubleValue(), ((Number) second).doubleValue());
        }
        // Comparables of the same class, such as dates, use their own order. Mixed types fall back
        // to the collator on their toString text.
        if (first instanceof Comparable && first.getClass().isInstance(second)) {
            return ((Comparable) first).compareTo(second);
        }
        return collator.compare(first.toString(), second.toString());
    }
}
