package ZallaTia.Controls;

/**
 * Kontrolka utworzona przez ControlMultiplicator dla jednego wiersza danych; zna jego indeks.
 */
public interface IMultiplicationSupport
{
    Integer getIndex();
}
