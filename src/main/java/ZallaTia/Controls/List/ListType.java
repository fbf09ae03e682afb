package ZallaTia.Controls.List;

/**
 * Rodzaj listy: zwykła (nagłówek, wyszukiwanie, sortowanie, filtry) albo prosta (same wiersze).
 */
public enum ListType
{
    Normal,
    Simple
}
