package pl.zallatia.android.wapromobile.activity.document;

/**
 * Rodzaj listy dokumentów; wyznacza typy dokumentów, które lista pokazuje i pozwala dodać
 * (BaseListDocumentActivity.getDocumentTypeList).
 */
public enum DocumentListType {
    OrderList,
    TradeList,
    WarehouseList,
    FinanceList
}
