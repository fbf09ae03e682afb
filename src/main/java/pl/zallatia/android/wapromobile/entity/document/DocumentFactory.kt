/*
 * Turns a flat set of document header values into a typed business object chosen by the document
 * type. The numeric type is resolved through DocumentType.getType, and a when picks one of three
 * constructors: trade, warehouse or order. Values are passed positionally in a fixed order. Types
 * outside the listed groups produce null, so callers must handle a null result. The factory keeps
 * no state, so each call is independent.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal
import java.util.Date

class DocumentFactory
{

    // Takes the union of every header field the three document kinds need. Each branch forwards
    // only its own subset, so a value given for a field the chosen kind does not take is dropped
    // without notice.
    fun CreateDocument(
            documentId: Int?,
            type: Int?,
            subType: Int?,
            status: Int?,
            warehouseId: Int?,
            customerId: Int?,
            payerId: Int?,
            userId: Int?,
            number: String?,
            issueDate: Date?,
            sellDate: Date?,
            issuePlace: String?,
            createDate: Date?,
            completionDate: Date?,
            priceForm: Int?,
            autoReservation: Int?,
            priority: Int?,
            paymentFormId: Int?,
            paymentTerm: Int?,
            paymentDate: Date?,
            sourceDocId: Int?,
            sourceDocNumber: String?,
            sourceDocDate: Date?,
            discount: BigDecimal?,
            discountMode: Int?,
            discountWorthNet: BigDecimal?,
            discountWorthGross: BigDecimal?,
            worthNet: BigDecimal?,
            worthGross: BigDecimal?,
            worthPayments: BigDecimal?,
            paid: Int?,
            remarks: String?,
            techRemarks: String?,
            contactId: Int?,
            remoteDelFlag: Int?,
            printCount: Int?,
            docStatusExtId: Int?,
            docStatusExtRemarks: String?,
            numberValue: Int?,
            targetWarehouseId: Int?,
            prevDocumentId: Int?,
            version: Int?,
            currencySymbol: String?,
            currencyWorthNet: BigDecimal?,
            currencyWorthGross: BigDecimal?,
            currencyConverter: BigDecimal?,
            childDocId: Int?,
            childDocNumber: String?,
            deliveryAddressId: Int?,
            deliveryNumber: String?,
            shippingCompanyId: Int?,
            attributeValueBinarySignatureCustomerId: Int?,
            attributeValueBinarySignatureUserId: Int?,
            creatorUserId: Int?,
            deliveryFormId: Int?,
            documentDirection: String?,
            createRO: Boolean?

    ): Document? {
        val document: Document?
        val documentType = DocumentType.getType(type ?: 0)
        when (documentType) {
            // Invoices and receipts become DocumentTradeBL. It receives createRO but not
            // techRemarks, the currency fields, the child document, deliveryNumber,
            // shippingCompanyId or documentDirection.
            DocumentType.Faktura,
            DocumentType.Paragon -> {
                // Arguments are positional, so any parameter added to or reordered in the
                // DocumentTradeBL constructor must be mirrored here. Many neighbours share the
                // type Int?, String? or Date?, so a shifted argument would still compile.
                document = DocumentTradeBL(
                    documentId, type, subType, status, warehouseId, customerId,
                    payerId, userId, number, issueDate, sellDate, issuePlace, createDate, completionDate, priceForm,
                    autoReservation, priority, paymentFormId, paymentTerm, paymentDate, sourceDocId,
                    sourceDocNumber, sourceDocDate, discount, discountMode, discountWorthNet, discountWorthGross,
                    worthNet, worthGross, worthPayments, paid, remarks, contactId, remoteDelFlag, printCount,
                    docStatusExtId, docStatusExtRemarks, numberValue, targetWarehouseId, prevDocumentId, version,
                    deliveryAddressId, attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId,
                    creatorUserId, deliveryFormId, createRO
                )
            }

            // Warehouse document types become DocumentWarehouseBL. It takes the same fields as the
            // trade branch plus documentDirection, placed just before createRO.
            DocumentType.Wz,
            DocumentType.Su,
            DocumentType.PZ,
            DocumentType.PW,
            DocumentType.MP,
            DocumentType.Mw,
            DocumentType.RW,
            DocumentType.REM,
            DocumentType.RO -> {
                // For example, a type resolving to DocumentType.PZ lands here, and any techRemarks
                // or currency values passed for it are not used.
                document = DocumentWarehouseBL(
                    documentId, type, subType, status, warehouseId,
                    customerId, payerId, userId, number, issueDate, sellDate, issuePlace, createDate,
                    completionDate, priceForm, autoReservation, priority, paymentFormId, paymentTerm,
                    paymentDate, sourceDocId, sourceDocNumber, sourceDocDate, discount, discountMode,
                    discountWorthNet, discountWorthGross, worthNet, worthGross, worthPayments, paid,
                    remarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks,
                    numberValue, targetWarehouseId, prevDocumentId, version, deliveryAddressId,
                    attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId,
                    creatorUserId, deliveryFormId, documentDirection, createRO,
                )
            }

            DocumentType.Kp,
            DocumentType.Kw,
            DocumentType.ZamowienieDost,
            DocumentType.Offer,
            DocumentType.ZamowienieOdb -> {
                // Kp, Kw, orders and offers. This branch passes techRemarks, the currency fields, the child
                // document, deliveryNumber and shippingCompanyId, but drops documentDirection and
                // createRO.
                document = DocumentOrderBL(
                    documentId, type, subType, status, warehouseId,
                    customerId, payerId, userId, number, issueDate, sellDate, issuePlace, createDate,
                    completionDate, priceForm, autoReservation, priority, paymentFormId, paymentTerm,
                    paymentDate, sourceDocId, sourceDocNumber, sourceDocDate, discount, discountMode,
                    discountWorthNet, discountWorthGross, worthNet, worthGross, worthPayments, paid,
                    remarks, techRemarks, contactId, remoteDelFlag, printCount, docStatusExtId,
                    docStatusExtRemarks, numberValue, targetWarehouseId, prevDocumentId, version,
                    currencySymbol, currencyWorthNet, currencyWorthGross, currencyConverter, childDocId,
                    childDocNumber, deliveryAddressId, deliveryNumber, shippingCompanyId,
                    attributeValueBinarySignatureCustomerId, attributeValueBinarySignatureUserId,
                    creatorUserId, deliveryFormId
                )
            }

            else ->
                document = null
        }
        // Null only when the type matched none of the three groups.
        return document
    }
}
