/*
 * Holds one producer order document header as a persistable element: each scalar property setter
 * stores its value, reports it to onPropertyChange under a column-style name, then calls modified.
 * The detail list sits beside these fields but its setter reports nothing. Most constructors build
 * on the shared companion Entity of type DocOrderProducer; the field constructor also sets an
 * identity keyed "DocumentId". find loads a header by that same identity through
 * DocumentOrderProducerRepository.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.document.DocumentOrderProducerRepository

class DocumentOrderProducer : BasePersistanceEntityElement {

    constructor(entity: Entity?) : super(entity)
    /**
     * The identity is applied after the base constructor has attached the entity.
     */
    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {setIdentity(identity)}

    /**
     * Every instance made this way shares the single companion Entity object rather than getting
     * its own.
     */
    constructor() : this(_entity)

    /**
     * Values go straight into the backing fields, not through the setters, so building an object
     * raises no onPropertyChange or modified calls; techRemarks has no parameter and stays null.
     */
    constructor(documentId: Int?,
                numOrderProd: String?,
                customerId: Int?,
                orderDate: Date?,
                paymentFormId: Int?,
                paymentTerm: Int?,
                status: Int?,
                remarks: String?,
                alertPointer: Int?,
                warehouseId: Int?) : this(_entity, EntityIdentity("DocumentId", documentId)) {
        this._documentId = documentId
        this._numOrderProd = numOrderProd
        this._customerId = customerId
        this._orderDate = orderDate
        this._paymentFormId = paymentFormId
        this._paymentTerm = paymentTerm
        this._status = status
        this._remarks = remarks
        this._alertPointer = alertPointer
        this._warehouseId = warehouseId
    }

    private var _documentId: Int? = null
    var documentId: Int?
        get() {
            return this._documentId}
        set(value ) {
            this._documentId = value
            // The new value is stored before listeners are notified, so a listener reading
            // documentId already sees it.
            onPropertyChange("DocumentId", value)
            modified()
        }

    private var _numOrderProd: String? = null
    var numOrderProd: String?
        get() {
            return this._numOrderProd}
        set(value ) {
            this._numOrderProd = value
            onPropertyChange("NumOrderProd", value)
            modified()
        }

    private var _customerId: Int? = null
    var customerId: Int?
        get() {
            return this._customerId}
        set(value ) {
            this._customerId = value
            onPropertyChange("CustomerId", value)
            modified()
        }

    private var _orderDate: Date? = null
    var orderDate: Date?
        get() {
            return this._orderDate}
        set(value ) {
            this._orderDate = value
            onPropertyChange("OrderDate", value)
            modified()
        }

    private var _paymentFormId: Int? = null
    var paymentFormId: Int?
        get() {
            return this._paymentFormId}
        set(value ) {
            this._paymentFormId = value
            onPropertyChange("PaymentFormId", value)
            modified()
        }

    private var _paymentTerm: Int? = null
    var paymentTerm: Int?
        get() {
            return this._paymentTerm}
        set(value ) {
            this._paymentTerm = value
            onPropertyChange("PaymentTerm", value)
            modified()
        }

    private var _status: Int? = null
    var status: Int?
        get() {
            return this._status}
        set(value ) {
            this._status = value
            onPropertyChange("Status", value)
            modified()
        }

    private var _remarks: String? = null
    var remarks: String?
        get() {
            return this._remarks}
        set(value ) {
            this._remarks = value
            onPropertyChange("Remarks", value)
            modified()
        }

    private var _techRemarks: String? = null
    var techRemarks: String?
        get() {
            return this._techRemarks
        }
        set(value ) {
            this._techRemarks = value
            onPropertyChange("TechRemarks", value)
            modified()
        }

    private var _alertPointer: Int? = null
    var alertPointer: Int?
        get() {
            return this._alertPointer}
        set(value ) {
            this._alertPointer = value
            onPropertyChange("AlertPointer", value)
            modified()
        }

    private var _warehouseId: Int? = null
    var warehouseId: Int?
        get() {
            return this._warehouseId
        }
        set(value ) {
            this._warehouseId = value
            onPropertyChange("WarehouseId", value)
            modified()
        }

    /**
     * The list starts empty, and assigning a new list does not call onPropertyChange or modified,
     * so replacing lines alone does not mark the header as changed.
     */
    var _detailList : List<DocumentOrderProducerDetail> = ArrayList<DocumentOrderProducerDetail>()
    var detailList : List<DocumentOrderProducerDetail>
        get() {
            return this._detailList
        }
        set(value ) {
            this._detailList = value
        }

    companion object {
        /**
         * Created once, when the companion object is initialised, and reused by both the
         * no-argument and field constructors.
         */
        private val _entity = Entity(EntityType.DocOrderProducer.value)

        @JvmStatic
        fun find(documentId: Int) : DocumentOrderProducer? {
            // The repository gets null as its constructor argument; a null result passes through
            // the nullable cast, while a result of another type would throw ClassCastException.
            return  DocumentOrderProducerRepository(null).find(EntityIdentity("DocumentId", documentId)) as DocumentOrderProducer?
        }
    }
}
