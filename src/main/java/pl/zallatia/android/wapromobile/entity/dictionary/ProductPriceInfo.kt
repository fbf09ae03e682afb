/*
 * Holds one product price row: net, gross and discount amounts, plus a name, description and
 * calculated price type, attached to the shared ProductPrice entity. Prices can be set one at a
 * time or as a pair, where one side is derived from the other through DocumentMath and a taxation
 * rate. clone builds a fresh no-argument instance and fills it field by field.
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import java.math.BigDecimal

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.DocumentMath
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType
import pl.zallatia.android.wapromobile.utils.Cloner

class ProductPriceInfo : BasePersistanceEntityElement, Cloneable {

    companion object {
        /**
         * Created on first use and shared by every instance built through the no-argument
         * constructor, and so by every clone.
         */
        private val _entity by lazy { Entity(EntityType.ProductPrice.value) }
    }

    private var _netPrice: BigDecimal? = null

    private var _grossPrice: BigDecimal? = null

    private var _discount : BigDecimal? = null

    private var _name : String? = null

    private var _description : String? = null

    private var _priceType : CalculatedPriceType? = null

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Only this constructor starts the three amounts at zero; the entity-based constructors leave
     * them null until a setter runs.
     */
    constructor() : this(_entity) {
        _netPrice = BigDecimal.ZERO
        _grossPrice = BigDecimal.ZERO
        _discount = BigDecimal.ZERO
    }

    fun getNetPrice(): BigDecimal? {
        return _netPrice
    }

    fun setNetPrice(value: BigDecimal?) {
        _netPrice = value
    }

    fun getGrossPrice(): BigDecimal? {
        return _grossPrice
    }

    fun setGrossPrice(value: BigDecimal?) {
        _grossPrice = value
    }

    fun getDiscount(): BigDecimal? {
        return _discount
    }

    fun setDiscount(value: BigDecimal?) {
        _discount = value
    }

    fun getName(): String? {
        return _name
    }

    fun setName(value: String?) {
        _name = value
    }

    fun getDescription(): String? {
        return _description
    }

    fun setDescription(value: String?) {
        _description = value
    }

    fun getPriceType(): CalculatedPriceType? {
        return _priceType
    }

    fun setPriceType(value: CalculatedPriceType?) {
        _priceType = value
    }

    /**
     * Stores both amounts as given with no tax arithmetic, so the pair need not agree with any
     * rate.
     */
    fun setViewPrice(netPrice : BigDecimal?, grossPrice : BigDecimal?)
    {
        _netPrice = netPrice
        _grossPrice = grossPrice
    }

    /**
     * A null net or rate counts as zero in the gross calculation only: setNetPrice(null, rate)
     * keeps _netPrice null while _grossPrice becomes calculateGross(0, rate).
     */
    fun setNetPrice(netPrice : BigDecimal?, taxationRate : BigDecimal?)
    {
        _netPrice = netPrice
        _grossPrice = DocumentMath.calculateGross(netPrice ?: BigDecimal.ZERO, taxationRate ?: BigDecimal.ZERO)
    }

    /**
     * Mirrors the net overload: gross is kept as passed and net is derived by
     * DocumentMath.calculateNet, with null inputs replaced by zero just for that call.
     */
    fun setGrossPrice(grossPrice : BigDecimal?, taxationRate : BigDecimal?)
    {
        _grossPrice = grossPrice
        _netPrice = DocumentMath.calculateNet(grossPrice ?: BigDecimal.ZERO, taxationRate ?: BigDecimal.ZERO)
    }

    // Prices are not ordered; every pair compares as equal.
    fun compareTo(productPriceInfo : ProductPriceInfo) : Int
    {
        return 0
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        // The copy comes from the no-argument constructor, so it takes the shared entity and none
        // of this instance's identity.
        val productPriceInfo = ProductPriceInfo()
        productPriceInfo._name = Cloner.clone(_name);
        productPriceInfo._description = Cloner.clone(_description);
        // The price type is looked up again by its value through getProductPriceType rather than
        // reusing the reference; a null type stays null in the copy.
        if (_priceType != null)
            productPriceInfo._priceType = CalculatedPriceType.getProductPriceType(_priceType!!.value)
        productPriceInfo._netPrice = Cloner.clone(_netPrice);
        productPriceInfo._grossPrice = Cloner.clone(_grossPrice);
        productPriceInfo._discount = Cloner.clone(_discount);
        return productPriceInfo;
    }
}
