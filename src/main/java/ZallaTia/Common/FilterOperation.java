package ZallaTia.Common;

/**
 * Operacja filtrowania wartości kolumny (FilterFactory tworzy dla niej filtr).
 */
public enum FilterOperation {
    IsEqualTo,
    IsNotEqualTo,
    IsLessThan,
    IsLessThanOrEqualTo,
    IsGreaterThan,
    IsGreaterThanOrEqualTo,
    StartsWith,
    EndsWith,
    Contains,
    IsContainedIn,
    IsContainedInEquals,
    Between
}
