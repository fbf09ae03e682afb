package pl.zallatia.android.opt.presentation.control;


/**
 * Wyczyszczenie zaznaczonej pozycji listy.
 */
public interface ClearSelectedItemListener {
    void onClear();
}
