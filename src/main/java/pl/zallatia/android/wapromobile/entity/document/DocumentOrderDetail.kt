package pl.zallatia.android.wapromobile.entity.document

/**
 * Klasa pozycji powiązana z dokumentem typu Order.
 */
class DocumentOrderDetail : DocumentDetail
{
    constructor() : super()

    /**
     * Konstruktor z parametrami.
     * @param parameterObject Obiekt parametrów pozycji na dokumencie
     */
    constructor(parameterObject: DocumentDetailParameter?) : super(parameterObject) {}

    // Both ids are passed unchanged to DocumentDetail, and either may be null.
    constructor(productUniqueId: Int?, documentDetailId: Int?) : super(productUniqueId, documentDetailId)
}
