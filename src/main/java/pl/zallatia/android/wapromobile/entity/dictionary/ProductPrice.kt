/*
 * Keeps a product's net and gross price for one price list in step with the product's sale tax.
 * Setting either price recalculates the other from Product.taxSaleValue, and isUpdatePrice stops
 * the two recalculations from looping. setProduct must be called first, because without a product
 * the tax is null and no counterpart price is computed. The product also reports tax changes back
 * so the gross price is refreshed. Records are keyed by the pair ProductUniqueId and PriceId.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.OnValueChange
import ZallaTia.Common.Validation.PropertyValidation
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import java.math.BigDecimal
import java.math.MathContext
import pl.zallatia.android.wapromobile.SysUtils
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.entity.document.DocumentMath
import pl.zallatia.android.wapromobile.entity.product.Product
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository

class ProductPrice : BasePersistanceEntityElement {

    private var _productUniqueId: Int? = null
    var productUniqueId: Int?
        get() = _productUniqueId
        set(value) {
            _productUniqueId = value
            onPropertyChange("ProductUniqueId", value)
            modified()
        }

    private var _priceId: Int? = null
    var priceId: Int?
        get() = _priceId
        set(value) {
            _priceId = value
            onPropertyChange("PriceId", value)
            modified()
        }

    var name: String? = null

    private var _product: Product? = null

    private var _netPrice: BigDecimal? = null
    var netPrice: BigDecimal?
        get() = _netPrice
        set(value) {
            // The gross price is recomputed only when the new value is not the same instance as
            // the stored one. The NetPrice notification and modified() follow after that
            // recalculation.
            var execUpdate: Boolean = false
            if (_netPrice !== value) {
                execUpdate = true
            }
            _netPrice = value;
            if (execUpdate){
                updateGrossPrice()
            }
            onPropertyChange("NetPrice", _netPrice)
            modified()
        }

    private var _grossPrice: BigDecimal? = null
    var grossPrice: BigDecimal?
        get() = _grossPrice
        set(value) {
            // Mirrors netPrice: a different instance triggers updateNetPrice before listeners hear
            // of GrossPrice.
            var execUpdate: Boolean = false
            if (_grossPrice !== value) {
                execUpdate = true
            }
            _grossPrice = value
            if (execUpdate){
                updateNetPrice()
            }
            onPropertyChange("GrossPrice", _grossPrice)
            modified()
        }

    private var _isDefault: Boolean? = false
    /**
     * These names keep the Java accessors as getIsDefault and setIsDefault instead of Kotlin's
     * generated isDefault and setDefault for an "is" property.
     */
    @get:JvmName("getIsDefault")
    @set:JvmName("setIsDefault")
    var isDefault: Boolean?
        get() = _isDefault
        set(value) {
            _isDefault = value
            onPropertyChange("IsDefault", value)
        }


    constructor() : super(_entity) {

    }

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    /**
     * Builds a two-part identity, ProductUniqueId then PriceId. It writes the backing fields
     * directly, so the given net and gross are kept as passed, with no recalculation and no change
     * events.
     */
    constructor(productUniqueId: Int?, priceId: Int?, netPrice: BigDecimal?, grossPrice: BigDecimal?) : this(_entity) {
        var entityIdentity = EntityIdentity()
        entityIdentity.addValue("ProductUniqueId", productUniqueId)
        entityIdentity.addValue("PriceId", priceId)

        this.setIdentity(entityIdentity)

        this._productUniqueId = productUniqueId
        this._priceId = priceId
        this._netPrice = netPrice
        this._grossPrice = grossPrice
    }

    /**
     * Forces the state to New, whatever state the element had before.
     */
    fun prepareNew() {
        this.setState(EntityState.New)
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        var pv: PropertyValidation? = null
        if (this.isConnectionAvailable(propertyName)) {
            when (propertyName) {
                "PriceId" -> pv = EntityValidationHelper.validateId(propertyName, FieldPriceIdLabel, this._priceId, true)
            }
        }

        return pv
    }

    /**
     * This listener is handed to the product in setProduct. Each tax change recomputes the gross
     * price from the current net price.
     */
    private val _purchaseTaxChanged = object : OnValueChange {
        override fun changed() {
            updateGrossPrice()
        }
    }


    // Guards against the net and gross recalculations triggering each other
    var isUpdatePrice: Boolean = false

    /**
     * Must come before any price edits for recalculation to work, since getTaxSaleValue reads the
     * tax from this product.
     */
    fun setProduct(product: Product) {
        this._product = product
        product.setOnChangeSaleTax(_purchaseTaxChanged)
    }

    /**
     * Example: net 100, tax 23 gives 100 + 23.00 = 123.00. Counted in BigDecimal as a document
     * line's gross (DocumentMath.calculateGross); only the tax amount is rounded to 2 places.
     */
    private fun updateGrossPrice() {
        if (!isUpdatePrice) {
            isUpdatePrice = true
            if (_netPrice != null && this.getTaxSaleValue() != null) {
                // Assigning through the grossPrice setter fires its notification. Its
                // updateNetPrice call returns at once because isUpdatePrice is already true.
                grossPrice = DocumentMath.calculateGross(_netPrice!!, this.getTaxSaleValue()!!)
            } else {
                this._netPrice = null
            }
            isUpdatePrice = false
        }
    }

    private fun updateNetPrice() {
        if (!isUpdatePrice) {
            isUpdatePrice = true
            if (_grossPrice != null && this.getTaxSaleValue() != null) {
                // Example: a tax of 23 gives a factor of 1 + 23 × 0.01, about 1.23 in float
                // precision. The factor then goes through SysUtils.zaokr with 2 before it becomes
                // the divisor.
                val tax: Float = (1 + this.getTaxSaleValue()!!.toFloat() * 0.01f).toFloat()
                val divBigDecimal = BigDecimal(SysUtils.zaokr(tax.toDouble(), 2))
                // Example: a gross of 123 over a 1.23 divisor gives a net of 100. DECIMAL128
                // rounds to 34 significant digits, so a non-terminating quotient is rounded
                // instead of throwing.
                netPrice = BigDecimal(_grossPrice!!.toDouble()).divide(divBigDecimal, MathContext.DECIMAL128)
            } else {
                _grossPrice = null
            }
            isUpdatePrice = false
        }
    }

    /**
     * Returns null when no product has been set, which sends both update methods into their else
     * branch.
     */
    private fun getTaxSaleValue(): BigDecimal? {
        if (_product != null) {
            return _product!!.taxSaleValue
        }
        return null
    }


    companion object {
        private const val FieldPriceIdLabel = "Nazwa"
        private val _entity = Entity(EntityType.ProductPrice.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(query: DbExecuteSingleQuery, productUniqueId: Int?, priceId: Int?): ProductPrice? {
            var repository = ProductPriceRepository(null)
            var entityIdentity = EntityIdentity()
            entityIdentity.addValue("ProductUniqueId", productUniqueId)
            entityIdentity.addValue("PriceId", priceId)
            return repository.find(query, entityIdentity) as ProductPrice?
        }

        @JvmStatic
        @Throws(Exception::class)
        fun find(productUniqueId: Int?, priceId: Int?): ProductPrice? {
            var repository = ProductPriceRepository(null)
            var entityIdentity = EntityIdentity()
            entityIdentity.addValue("ProductUniqueId", productUniqueId)
            entityIdentity.addValue("PriceId", priceId)
            return repository.find(entityIdentity) as ProductPrice?
        }
    }
}
