package pl.zallatia.android.opt.presentation.control;


/**
 * Przycisk akcji wiersza listy pozycji (np. otwarcie karty pozycji).
 */
public interface ActionButtonListener {
    void onClick(int position);
}
