package pl.zallatia.android.opt.presentation.adapter;

/**
 * Adapter listy, w którym panel indeksu (IndexPanel) wyszukuje pozycję pierwszego elementu
 * zaczynającego się od danej litery w bieżącym polu sortowania.
 */
public interface IIndexSearch {
    Integer findDisplayItemPositionByName(String fieldName, String word);
}
