/*
 * Callback for a list item being selected, given its list position.
 */
package pl.zallatia.android.opt.presentation.control;


/**
 * Zaznaczenie pozycji listy.
 */
public interface SelectItemListener {
    void onSelect(int position);
}
