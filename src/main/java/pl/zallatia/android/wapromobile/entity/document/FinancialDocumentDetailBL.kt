/*
 * Fills this financial document detail from a Bill: createDetail copies the bill's id, number,
 * document id and pay amounts into this object and returns it.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal

import pl.zallatia.android.wapromobile.repository.DocumentContextType
import pl.zallatia.android.wapromobile.utils.Cloner

class FinancialDocumentDetailBL : FinancialDocumentDetail {

    @Throws(Exception::class)
    constructor() : super()
    @Throws(Exception::class)
    constructor(currencySymbol: String?, currencyConverter: BigDecimal?) : super() {
        this.currencySymbol = currencySymbol
        this.currencyConverter = currencyConverter
    }

    @Throws(Exception::class)
    fun createDetail(aBill: Bill, loadBill: Boolean): FinancialDocumentDetail {
        billId = aBill.billId
        if (loadBill)
            bill = aBill

        if (!FinancialDocument.isPLN(currencySymbol))
            // The currency amount is set only for non-PLN symbols. A null bill amount counts as
            // zero and the sign is dropped, so -120.50 becomes 120.50.
            currencyAmount = (aBill.currentPayCurrencyAmount ?: BigDecimal.ZERO).abs()

        amount = (aBill.currPayAmount ?: BigDecimal.ZERO).abs()
        // prevAmount keeps a separate copy of the starting amount.
        prevAmount = Cloner.clone(amount)
        title = aBill.number
        this.documentId = aBill.documentId
        // The trade document is looked up only when loadBill is true and the bill carries a
        // document id.
        if (loadBill && aBill.documentId != null)
            tradeDocument = Document.find(aBill.documentId, DocumentContextType.FinancialDocument)

        return this
    }

}
