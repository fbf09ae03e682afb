package ZallaTia.Controls;

/**
 * Zdarzenie zamknięcia okna otwartego przez aplikację.
 */
public interface OnWindowClosed
{
}
