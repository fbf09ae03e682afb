/*
 * Persistence entity for a payment record tied to a document by id and number, holding an amount,
 * a currency symbol, a status code and a payment date. The value constructor delegates to the
 * Entity constructor with the shared Payment descriptor and then stores each argument. Every
 * setter only stores its value, without change events or modified marking.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity

import java.util.Date

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class Payment : BasePersistanceEntityElement {
    private var _paymentId: Int? = null
    private var _documentId: Int? = null
    private var _documentNumber: String? = null
    /**
     * The amount is an Int, so it holds whole numbers only, unlike the BigDecimal amounts used
     * elsewhere in this package.
     */
    private var _amount: Int? = null
    private var _currencySymbol: String? = null
    /**
     * The status is a bare integer code with no mapping in this class.
     */
    private var _status: Int? = null
    private var _paymentDate: Date? = null

    constructor(entity: Entity?) : super(entity)
    constructor(paymentId: Int?,
                documentId: Int?,
                documentNumber: String?,
                amount: Int?,
                currencySymbol: String?,
                status: Int?,
                paymentDate: Date?) : this(_entity) {
        _paymentId = paymentId
        _documentId = documentId
        _documentNumber = documentNumber
        _amount = amount
        _currencySymbol = currencySymbol
        _status = status
        _paymentDate = paymentDate
    }

    var paymentId: Int?
        get() = _paymentId
        set(value) {
            _paymentId = value
        }

    var documentId: Int?
        get() = _documentId
        set(value) {
            _documentId = value
        }

    var documentNumber: String?
        get() = _documentNumber
        set(value) {
            _documentNumber = value
        }

    var amount: Int?
        get() = _amount
        set(value) {
            _amount = value
        }

    var currencySymbol: String?
        get() = _currencySymbol
        set(value) {
            _currencySymbol = value
        }

    var status: Int?
        get() = _status
        set(value) {
            _status = value
        }

    var paymentDate: Date?
        get() = _paymentDate
        set(value) {
            _paymentDate = value
        }

    companion object {
        /**
         * One Payment entity descriptor is shared by every instance built through the value
         * constructor.
         */
        private val _entity = Entity(EntityType.Payment.value)
    }
}
