/*
 * Immutable pairing of a data element, whose mapping selects the values to compare, with a sort
 * direction. SortManager applies these specifications in the order they were added.
 */
package ZallaTia.Common;

/**
 * Sortowanie po jednym elemencie danych w podanym kierunku.
 */
public class SortSpecification {

    private final ElementDescription _element;
    private final SortDirection _sortDirection;

    public SortSpecification(ElementDescription element, SortDirection sortDirection) {
        _element = element;
        _sortDirection = sortDirection;
    }

    public ElementDescription getElement() {
        return _element;
    }

    public SortDirection getSortDirection() {
        return _sortDirection;
    }
}
