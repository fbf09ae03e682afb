/*
 * Trade-document line item that adds nothing to DocumentDetail; each constructor hands its
 * arguments to the matching base constructor.
 */
package pl.zallatia.android.wapromobile.entity.document

class DocumentTradeDetail : DocumentDetail {
    constructor() : super()
    @Throws(Exception::class)
    constructor(productUniqueId: Int?, documentDetailId: Int?) : super(productUniqueId, documentDetailId)
    constructor(parameterObject: DocumentDetailParameter?) : super(parameterObject)
}
