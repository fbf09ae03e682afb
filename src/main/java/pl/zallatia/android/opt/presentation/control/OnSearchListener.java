package pl.zallatia.android.opt.presentation.control;

/**
 * Wyszukiwanie tekstu wpisanego w QuickSearchView.
 */
public interface OnSearchListener {
    void onSearch(String text);
}
