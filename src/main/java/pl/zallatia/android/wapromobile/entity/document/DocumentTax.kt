/*
 * Holds one per-tax-code summary row of a document: net, tax and gross amounts, plus separate net
 * and gross deposit amounts and a deposit flag, backed by the DocumentTax entity descriptor shared
 * in the companion object. The setters for document id, tax code and the net, tax and gross
 * amounts report the change through onPropertyChange under a field key and then call modified().
 * The add methods build on those setters, adding to the current amount, so the current amount must
 * be non-null. The no-arg constructor makes that true by starting every amount at zero. find loads
 * a row through the repository by its "DocumentId" identity.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import java.math.BigDecimal

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.document.DocumentTaxRepository
import pl.zallatia.android.wapromobile.utils.Cloner

class DocumentTax : BasePersistanceEntityElement, Cloneable {
    /**
     * The backing fields are public, so writing them directly skips both onPropertyChange and
     * modified(); only the properties below do that.
     */
    var _documentId: Int? = null
    var _taxCode: String? = null
    var _taxValue: BigDecimal? = null
    var _worthNet: BigDecimal? = null
    var _worthTax: BigDecimal? = null
    var _worthGross: BigDecimal? = null
    var _worthNetDeposit: BigDecimal? = null
    var _worthGrossDeposit: BigDecimal? = null
    @JvmField
    var _isDeposit: Boolean? = null

    /**
     * The amounts are zeroed here so the add methods can start summing at once; the document id,
     * tax code and _isDeposit stay null.
     */
    constructor() : super(_entity) {
        _taxValue = BigDecimal.ZERO
        _worthNet = BigDecimal.ZERO
        _worthTax = BigDecimal.ZERO
        _worthGross = BigDecimal.ZERO
        _worthNetDeposit = BigDecimal.ZERO
        _worthGrossDeposit = BigDecimal.ZERO
    }

    constructor(entity: Entity?) : super(entity)
    /**
     * The identity is applied after the base class is built with the given entity.
     */
    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Identity key is "DocumentId"; tax value stays null here, while deposit amounts start at
     * zero.
     */
    constructor(documentId: Int?,
                taxCode: String?,
                worthNet: BigDecimal?,
                worthTax: BigDecimal?,
                worthGross: BigDecimal?) : this(_entity, EntityIdentity("DocumentId", documentId)) {
        // The backing fields are assigned directly, so building the row fires no property change
        // and does not call modified().
        _documentId = documentId
        _taxCode = taxCode
        _worthNet = worthNet
        _worthTax = worthTax
        _worthGross = worthGross
        _worthNetDeposit = BigDecimal.ZERO
        _worthGrossDeposit = BigDecimal.ZERO
    }

    /**
     * Builds the copy with the no-arg constructor and copies the amounts field by field;
     * _isDeposit is copied as well.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // The copy comes from the no-arg constructor and setIdentity is not called on it.
        val result = DocumentTax()
        result._documentId = Cloner.clone(this._documentId)
        result._taxCode = Cloner.clone(this._taxCode)
        result._taxValue = Cloner.clone(this._taxValue)
        result._worthNet = Cloner.clone(this._worthNet)
        result._worthGross = Cloner.clone(this._worthGross)
        result._worthTax = Cloner.clone(this._worthTax)
        result._worthNetDeposit = Cloner.clone(this._worthNetDeposit)
        result._worthGrossDeposit = Cloner.clone(this._worthGrossDeposit)
        result._isDeposit = this._isDeposit
        return result
    }

    var documentId: Int?
        get() = _documentId
        @Throws(Exception::class)
        set(value) {
            _documentId = value
            onPropertyChange("DocumentId", value)
            modified()
        }

    var taxCode: String?
        get() = _taxCode
        @Throws(Exception::class)
        set(value) {
            _taxCode = value
            onPropertyChange("TaxCode", value)
            modified()
        }

    /**
     * Unlike the other amount setters, this one calls modified() but fires no onPropertyChange.
     */
    var taxValue: BigDecimal?
        get() = _taxValue
        @Throws(Exception::class)
        set(value) {
            _taxValue = value
            modified()
        }

    var worthNet: BigDecimal?
        get() = _worthNet
        @Throws(Exception::class)
        set(value) {
            _worthNet = value
            onPropertyChange("WorthNet", value)
            modified()
        }

    @Throws(Exception::class)
    fun addWorthNet(worthNet: BigDecimal?) {
        // Example: _worthNet 10.00 plus 2.50 gives 12.50, set through the property so "WorthNet"
        // is reported. A null current amount throws NullPointerException, which can happen on rows
        // built through the Entity constructors.
        this.worthNet = this._worthNet!!.add(worthNet)
    }

    fun addWorthNetDeposit(worthNetDeposit: BigDecimal?) {
        // The deposit adds go through setters that only store the value, so no change event is
        // fired and modified() is not called.
        this.worthNetDeposit = this._worthNetDeposit!!.add(worthNetDeposit)
    }

    fun addWorthGrossDeposit(worthGrossDeposit: BigDecimal?) {
        this.worthGrossDeposit = this._worthGrossDeposit!!.add(worthGrossDeposit)
    }

    var worthTax: BigDecimal?
        get() = _worthTax
        @Throws(Exception::class)
        set(value) {
            _worthTax = value
            onPropertyChange("WorthTax", value)
            modified()
        }

    var worthGross: BigDecimal?
        get() = _worthGross
        @Throws(Exception::class)
        set(value) {
            _worthGross = value
            onPropertyChange("WorthGross", value)
            modified()
        }

    @Throws(Exception::class)
    fun addWorthGross(worthGross: BigDecimal?) {
        this.worthGross = this._worthGross!!.add(worthGross)
    }

    /**
     * This setter and the deposit amount setters only store the value and do not mark the row
     * modified.
     */
    var deposit: Boolean?
        get() = _isDeposit
        set(value) {
            _isDeposit = value
        }

    var worthNetDeposit: BigDecimal?
        get() = _worthNetDeposit
        set(value) {
            _worthNetDeposit = value
        }

    var worthGrossDeposit: BigDecimal?
        get() = _worthGrossDeposit
        set(value) {
            _worthGrossDeposit = value
        }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun find(documentId: Int): DocumentTax? {
            // A new repository is built with a null argument on each call, and its result is cast,
            // so a null lookup result comes back as null.
            return DocumentTaxRepository(null).find(EntityIdentity("DocumentId", documentId)) as DocumentTax?
        }

        /**
         * One entity descriptor is shared by every instance built through the constructors that
         * pass _entity.
         */
        private val _entity = Entity(EntityType.DocumentTax.value)
    }
}
