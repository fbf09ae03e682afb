package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.Bundle;

import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;

/**
 * Okno WindowType.Product: dodanie produktu z pozycji remanentu (DocumentDetailListComponent,
 * wariant MobileStocktakingSoftlab). Bez danych okna AddProductActivity dodaje nowy produkt
 * i zwraca ProductUniqueId; lokalizację podpowiada lista pozycji (DefaultLocalisation).
 */
public class ProductEditActivity extends AddProductActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            _product.setLocalisation(DocumentDetailListComponent.DefaultLocalisation);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
