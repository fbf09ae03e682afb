package pl.zallatia.android.wapromobile.activity.product;

/**
 * Okno WindowType.Product: dodanie produktu z pozycji remanentu (DocumentDetailListComponent,
 * wariant MobileStocktakingSoftlab). Bez danych okna AddProductActivity dodaje nowy produkt
 * i zwraca ProductUniqueId.
 */
public class ProductEditActivity extends AddProductActivity {
}
