/*
 * Models an individual price for one product, attached either to a single customer or to a
 * customer price group, and keeps its net and gross prices in step with the product's sale tax.
 * Each public setter stores the value, reports it through onPropertyChange and calls modified().
 * The net and gross setters also trigger private update methods, which use the isUpdatePrice flag
 * so that one change recalculates the other price only once. A list given to setPriceList supplies
 * reference net and gross values for the chosen priceId. Validation switches which fields it flags
 * by sourceType and priceMode, and find loads an instance by its three-part key.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Entity.OnValueChange
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Validation.PropertyValidation
import java.math.BigDecimal
import java.math.MathContext
import pl.zallatia.android.wapromobile.SysUtils
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.entity.customer.Customer
import pl.zallatia.android.wapromobile.entity.document.DocumentMath
import pl.zallatia.android.wapromobile.entity.product.Product
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository

class IndividualPrice : BasePersistanceEntityElement {
    /**
     * Backing fields. The value constructor writes them directly, so construction raises no
     * property change, no modified() call and no price recalculation.
     */
    private var _sourceType: Int? = null
    private var _sourceId: Int? = null
    private var _productUniqueId: Int? = null
    private var _individualIndex: String? = null
    private var _individualName: String? = null
    private var _priceMode: Int? = null
    private var _priceId: Int? = null
    private var _discount: BigDecimal? = null
    private var _netPrice: BigDecimal? = null
    private var _grossPrice: BigDecimal? = null
    /**
     * Holds the source id when the source is a customer price group, while _sourceId holds it for
     * a single customer. The constructor fills only the one that matches sourceType.
     */
    private var _sourceId2: Int? = null
    /**
     * True when priceMode is 0. The setter maps true to 0 and anything else to 2.
     */
    private var _priceProductMode: Boolean? = null
    /**
     * Caches filled on the first read of customerName and custGroupName. _product is set only
     * through setProduct and supplies the sale tax.
     */
    private var _customer: Customer? = null
    private var _customerGroup: CustomerGroup? = null
    private var _product: Product? = null
    /**
     * setPriceList replaces this list rather than copying it; updateProductPrice searches it.
     */
    private var _productPriceList: MutableList<ProductPrice> = ArrayList()

    // Guards against recursive net/gross price recalculation
    var isUpdatePrice: Boolean = false

    /**
     * Net and gross of the ProductPrice whose priceId matches this priceId, copied in by
     * updateProductPrice.
     */
    private var _netPriceWithProductPrice: BigDecimal? = null
    private var _grossPriceWithProductPrice: BigDecimal? = null

    /**
     * Handed to the product in setProduct. Each changed() call recomputes gross from the current
     * net and sale tax, unless a recalculation is already running.
     */
    private val _purchaseTaxChanged: OnValueChange = object : OnValueChange {
        override fun changed() {
            updateGrossPrice()
        }
    }

    constructor(entity: Entity?) : super(entity)

    constructor(
        entity: Entity?,
        identity: EntityIdentity
    ) : super(entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity)

    constructor(
        sourceType: Int?,
        sourceId: Int?,
        productUniqueId: Int?,
        individualIndex: String?,
        individualName: String?,
        priceMode: Int?,
        priceId: Int?,
        discount: BigDecimal?,
        netPrice: BigDecimal?,
        grossPrice: BigDecimal?
    ) : this(_entity) {
        // The key always uses the sourceId argument, whichever field receives it below. For any
        // other sourceType, neither _sourceId nor _sourceId2 is set.
        val identity = EntityIdentity()
        identity.addValue("SourceType", sourceType)
        identity.addValue("SourceId", sourceId)
        identity.addValue("ProductUniqueId", productUniqueId)
        setIdentity(identity)

        this._sourceType = sourceType
        if (sourceType == PriceSourceType.AppCardCustomer.value) {
            this._sourceId = sourceId
        }
        this._productUniqueId = productUniqueId
        this._individualIndex = individualIndex
        this._individualName = individualName
        this._priceMode = priceMode
        this._priceId = priceId
        this._discount = discount
        this._netPrice = netPrice
        this._grossPrice = grossPrice

        if (sourceType == PriceSourceType.AppCardCustomerPriceGroup.value) {
            this._sourceId2 = sourceId
        }

        // A null priceMode is not equal to 0, so priceProductMode becomes false.
        this._priceProductMode = this._priceMode == 0
    }

    var sourceType: Int?
        get() = _sourceType
        @Throws(Exception::class)
        set(value) {
            this._sourceType = value
            onPropertyChange("SourceType", value)
            modified()
        }

    var sourceId: Int?
        get() = _sourceId
        @Throws(Exception::class)
        set(value) {
            this._sourceId = value
            onPropertyChange("SourceId", value)
            modified()
        }

    var sourceId2: Int?
        get() = _sourceId2
        @Throws(Exception::class)
        set(value) {
            this._sourceId2 = value
            onPropertyChange("SourceId2", value)
            modified()
        }

    var productUniqueId: Int?
        get() = _productUniqueId
        @Throws(Exception::class)
        set(value) {
            this._productUniqueId = value
            onPropertyChange("ProductUniqueId", value)
            modified()
        }

    var individualIndex: String?
        get() = _individualIndex
        @Throws(Exception::class)
        set(value) {
            this._individualIndex = value
            onPropertyChange("IndividualIndex", value)
            modified()
        }

    var individualName: String?
        get() = _individualName
        @Throws(Exception::class)
        set(value) {
            this._individualName = value
            onPropertyChange("IndividualName", value)
            modified()
        }

    var priceMode: Int?
        get() = _priceMode
        @Throws(Exception::class)
        set(value) {
            this._priceMode = value
            onPropertyChange("PriceMode", value)
            modified()
        }

    var priceId: Int?
        get() = _priceId
        @Throws(Exception::class)
        set(value) {
            this._priceId = value
            // The product-price pair is refreshed first, so NetPriceWithProductPrice and
            // GrossPriceWithProductPrice are reported before PriceId.
            updateProductPrice()
            onPropertyChange("PriceId", this._priceId)
            modified()
        }

    var discount: BigDecimal?
        get() = _discount
        @Throws(Exception::class)
        set(value) {
            this._discount = value
            onPropertyChange("Discount", value)
            modified()
        }

    var netPrice: BigDecimal?
        get() = _netPrice
        @Throws(Exception::class)
        set(value) {
            // The comparison is by reference. A new BigDecimal object that is equal in value still
            // counts as a change and recalculates gross, while assigning the same object skips the
            // recalculation. Gross is updated before NetPrice is reported.
            val isChanged = this._netPrice !== value
            this._netPrice = value
            if (isChanged) {
                updateGrossPrice()
            }
            onPropertyChange("NetPrice", this._netPrice)
            modified()
        }

    var grossPrice: BigDecimal?
        get() = _grossPrice
        @Throws(Exception::class)
        set(value) {
            // This mirrors netPrice: a gross change recomputes net. When this runs inside
            // updateGrossPrice, the flag makes updateNetPrice return without doing anything.
            val isChanged = this._grossPrice !== value
            this._grossPrice = value
            if (isChanged) {
                updateNetPrice()
            }
            onPropertyChange("GrossPrice", this._grossPrice)
            modified()
        }

    var priceProductMode: Boolean?
        get() = _priceProductMode
        @Throws(Exception::class)
        set(value) {
            this._priceProductMode = value
            // This goes through the priceMode setter, so PriceMode is reported and modified() runs
            // before PriceProductMode is reported. A null value gives mode 2.
            priceMode = if (this._priceProductMode == true) 0 else 2
            onPropertyChange("PriceProductMode", value)
            modified()
        }

    var netPriceWithProductPrice: BigDecimal?
        get() = _netPriceWithProductPrice
        @Throws(Exception::class)
        set(value) {
            this._netPriceWithProductPrice = value
            onPropertyChange("NetPriceWithProductPrice", value)
            modified()
        }

    var grossPriceWithProductPrice: BigDecimal?
        get() = _grossPriceWithProductPrice
        @Throws(Exception::class)
        set(value) {
            this._grossPriceWithProductPrice = value
            onPropertyChange("GrossPriceWithProductPrice", value)
            modified()
        }

    @Throws(Exception::class)
    fun updateProductPrice() {
        // With a null priceId, or with no matching entry, the previous product-price values stay.
        // The first match wins. Example: for a list with priceIds 1 and 2 and priceId 2, entry 2's
        // net and gross are copied.
        if (this._priceId != null) {
            var price: ProductPrice? = null
            for (item in this._productPriceList) {
                if (item.priceId == this._priceId) {
                    price = item
                    break
                }
            }

            if (price != null) {
                val netPrice = price.netPrice
                val grossPrice = price.grossPrice
                netPriceWithProductPrice = netPrice
                grossPriceWithProductPrice = grossPrice
            }
        }
    }

    @Throws(Exception::class)
    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        var validation: PropertyValidation? = null

        // Returns null when isConnectionAvailable is false for the property, or when the name has
        // no case here.
        if (isConnectionAvailable(propertyName)) {

            when (propertyName) {

                "SourceId" -> {
                    // The flag is true only for a customer source. SourceId2 below gets the flag
                    // only for a customer price group.
                    validation = EntityValidationHelper.validateId(
                        propertyName,
                        FieldCustomerLabel,
                        this._sourceId,
                        (this.sourceType == PriceSourceType.AppCardCustomer.value)
                    )
                }
                "SourceId2" -> {
                    validation = EntityValidationHelper.validateId(
                        propertyName,
                        FieldCustomerGroupLabel,
                        this._sourceId2,
                        (this.sourceType == PriceSourceType.AppCardCustomerPriceGroup.value)
                    )
                }
                "PriceId" -> {
                    // Price id is flagged only in product-price mode (0). Net and gross below are
                    // flagged only in mode 2, and both pass 0.0 and null as the last two
                    // arguments.
                    validation = EntityValidationHelper.validateId(
                        propertyName, FieldPriceIddLabel, this._priceId,
                        (this._priceMode == 0)
                    )
                }
                "NetPrice" -> {
                    validation = EntityValidationHelper.validateBigDecimal(
                        propertyName,
                        FieldNetPriceLabel,
                        this._netPrice,
                        (this._priceMode == 2),
                        0.0,
                        null
                    )
                }
                "GrossPrice" -> {
                    validation = EntityValidationHelper.validateBigDecimal(
                        propertyName,
                        FieldGrossPriceLabel,
                        this._grossPrice,
                        (this._priceMode == 2),
                        0.0,
                        null
                    )
                }
            }
        }
        return validation
    }

    @Throws(Exception::class)
    fun prepareNew() {
        // A new price starts in mode 2 (priceProductMode false) for a single customer. Each setter
        // fires its notification and marks the element modified.
        this.state = EntityState.New
        priceProductMode = false
        this.sourceType = PriceSourceType.AppCardCustomer.value
    }

    val customerName: CharSequence
        get() {
            if (this._customer == null) {
                try {
                    // A null _sourceId is looked up as 0. A failed or empty lookup leaves the
                    // cache null, so the next read queries again, and the property returns an
                    // empty string until then.
                    val customer = Customer.find(this._sourceId ?: 0)
                    this._customer = customer
                } catch (ex: java.lang.Exception) {
                    ExceptionHandler.handleException(ex)
                }
            }

            return if (this._customer == null) "" else _customer!!.name
        }

    /**
     * This does not call updateProductPrice, so the with-product-price values refresh only on the
     * next priceId assignment.
     */
    fun setPriceList(priceList: MutableList<ProductPrice>) {
        this._productPriceList = priceList
    }

    val productPriceList: MutableList<ProductPrice>
        get() = this._productPriceList

    val custGroupName: String
        get() {
            if (this._customerGroup == null) {
                try {
                    // Same lazy pattern as customerName, keyed by _sourceId2. A group with no name
                    // also yields an empty string.
                    val customerGroup = CustomerGroup.find(this._sourceId2)
                    this._customerGroup = customerGroup
                } catch (ex: java.lang.Exception) {
                    ExceptionHandler.handleException(ex)
                }
            }

            return if (this._customerGroup == null || this._customerGroup!!.name == null) "" else this._customerGroup!!.name!!
        }

    /**
     * Called from the netPrice setter and the tax callback. Setting grossPrice here runs its
     * setter, whose updateNetPrice call returns at once because the flag is set, so gross is not
     * fed back into net.
     */
    private fun updateGrossPrice() {
        if (!this.isUpdatePrice) {
            this.isUpdatePrice = true
            if (this._netPrice != null && this.taxSaleValue != null) {
                // Counted in BigDecimal as a document line's gross: net 100 with tax 23 gives a
                // tax amount of 23.00, so gross is 123.00.
                this.grossPrice = DocumentMath.calculateGross(this._netPrice!!, this.taxSaleValue!!)
            } else {
                // Without tax or net, gross cannot be derived and is cleared; the net stays.
                this.grossPrice = null
            }
            this.isUpdatePrice = false
        }
    }

    private fun updateNetPrice() {
        if (!this.isUpdatePrice) {
            this.isUpdatePrice = true
            if (this._grossPrice != null && this.taxSaleValue != null) {
                // The divider is 1 plus the tax as a fraction, passed through SysUtils.zaokr with
                // 2. Tax 23 gives about 1.23 before that call. If the call yields 1.23, gross 123
                // gives net 100, divided with DECIMAL128's 34-digit precision.
                val divider = BigDecimal(
                    SysUtils.zaokr((1 + (this.taxSaleValue!!.toFloat() * 0.01f)).toDouble(), 2)
                )
                // Gross is rebuilt from its double value. Setting netPrice here re-enters
                // updateGrossPrice, which the flag turns into a no-op.
                this.netPrice = BigDecimal(this._grossPrice!!.toDouble())
                    .divide(divider, MathContext.DECIMAL128)
            } else {
                // Without tax or gross, net cannot be derived and is cleared; the gross stays.
                this.netPrice = null
            }
            this.isUpdatePrice = false
        }
    }

    /**
     * Null without a product, which makes both update methods clear the derived price.
     */
    private val taxSaleValue: BigDecimal?
        get() = if (this._product != null) this._product!!.taxSaleValue else null

    /**
     * Keeps the product for taxSaleValue and attaches the tax callback so that later sale tax
     * changes recompute gross.
     */
    fun setProduct(product: Product) {
        this._product = product
        product.setOnChangeSaleTax(_purchaseTaxChanged)
    }

    companion object {
        private val _entity = Entity(EntityType.IndividualPrice.value)

        /**
         * Labels passed to EntityValidationHelper along with the property names in
         * getValidateInfo.
         */
        private const val FieldCustomerLabel = "Kontrahent"
        private const val FieldCustomerGroupLabel = "Grupa kontrahenta"
        private const val FieldPriceIddLabel = "Cennik"
        private const val FieldNetPriceLabel = "Cena netto"
        private const val FieldGrossPriceLabel = "Cena brutto"

        @JvmStatic
        @Throws(Exception::class)
        fun find(
            sourceType: Int?,
            sourceId: Int?,
            productUniqueId: Int?
        ): IndividualPrice? {
            val repository = IndividualPriceRepository(null)
            // Key parts are added with the same names and in the same order as in the value
            // constructor: SourceType, SourceId, ProductUniqueId.
            val identity = EntityIdentity()
            identity.addValue("SourceType", sourceType)
            identity.addValue("SourceId", sourceId)
            identity.addValue("ProductUniqueId", productUniqueId)
            return repository.find(identity) as IndividualPrice?
        }
    }
}
