package pl.zallatia.android.opt.presentation.control;

import java.util.List;

/**
 * Wyszukanie pozycji listy po kodzie kreskowym; indeksy znalezionych pozycji trafiają do selectList.
 */
public interface BarcodeFinderGetItemsListener {
    void getItems(String barcode, List<Integer> selectList);
}
