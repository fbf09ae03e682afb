/*
 * Represents one unit of measure for a product, keyed by the pair of product unique id and unit
 * id, with a conversion rate and a divisibility flag. Values come in two ways: the constructors
 * assign the fields directly, while the setters report each change and mark the entity modified.
 * Validation is answered per property name, and the conversion-rate check depends on the
 * divisibility flag. The companion loads a stored unit from the repository by the composite key,
 * or builds an unsaved unit with rate one from a measure unit's settings.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Validation.PropertyValidation
import java.math.BigDecimal
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository
import pl.zallatia.android.wapromobile.utils.Cloner

class ProductUnit : BasePersistanceEntityElement, Cloneable {
    private var _productUniqueId: Int? = null
    private var _unitId: Int? = null
    private var _conversionRate: BigDecimal? = null
    private var _divisible: Boolean? = null

    private var _name: String? = null

    /**
     * Unlike the key and rate fields, setting the name reports no property change and does not
     * mark the entity modified.
     */
    var name: String?
        get() = _name
        set(value) {
            _name = value
        }

    /**
     * Every instance built this way shares the single companion Entity.
     */
    constructor() : super(_entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Writes the fields without calling the setters, so no property change is reported and the
     * entity is not marked modified. The identity keys are the same two that find builds.
     */
    constructor(productUniqueId: Int?, unitId: Int?, conversionRate: BigDecimal?, divisible: Boolean?) : this() {
        val entityIdentity = EntityIdentity()
        entityIdentity.addValue("ProductUniqueId", productUniqueId)
        entityIdentity.addValue("UnitId", unitId)
        setIdentity(entityIdentity)

        _productUniqueId = productUniqueId
        _unitId = unitId
        _conversionRate = conversionRate
        _divisible = divisible
    }

    /**
     * Builds the copy through the no-arg constructor and copies the four key, rate and flag fields
     * through Cloner.
     */
    public override fun clone(): Any {
        val productUnit = ProductUnit()
        productUnit._productUniqueId = Cloner.clone(_productUniqueId)
        productUnit._unitId = Cloner.clone(_unitId)
        productUnit._conversionRate = Cloner.clone(_conversionRate)
        productUnit._divisible = Cloner.clone(_divisible)
        return productUnit
    }

    fun getProductUniqueId(): Int? {
        return _productUniqueId
    }

    fun setProductUniqueId(value: Int?) {
        _productUniqueId = value
        // The change is reported before modified() is called, and every setter here keeps that
        // order.
        onPropertyChange("ProductUniqueId", _productUniqueId)
        modified()
    }

    fun getUnitId(): Int? {
        return _unitId
    }

    fun setUnitId(value: Int?) {
        _unitId = value
        onPropertyChange("UnitId", _unitId)
        modified()
    }

    fun getConversionRate(): BigDecimal? {
        return _conversionRate
    }

    fun setConversionRate(value: BigDecimal?) {
        _conversionRate = value
        onPropertyChange("ConversionRate", _conversionRate)
        modified()
    }

    fun getDivisible(): Boolean? {
        return _divisible
    }

    fun setDivisible(value: Boolean?) {
        _divisible = value
        onPropertyChange("Divisible", _divisible)
        modified()
    }

    fun prepareNew() {
        setState(EntityState.New)
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        // Only property names that pass this check are validated. Any other name, or a failed
        // check, yields null.
        if (isConnectionAvailable(propertyName)) {
            if (propertyName == "UnitId")
                return EntityValidationHelper.validateId(propertyName, FieldUnitIdLabel, _unitId, true)
            else if (propertyName == "ConversionRate")
                // A null divisibility flag is treated as false in this check.
                return EntityValidationHelper.validateBigDecimal(propertyName, FieldConversionRateIdLabel, _conversionRate, _divisible ?: false, 0.01, null)
        }
        return null
    }

    companion object {
        private val _entity = Entity(EntityType.ProductUnit.value)
        private const val FieldUnitIdLabel = "Nazwa"
        private const val FieldConversionRateIdLabel = "Przelicznik"

        @JvmStatic
        fun find(productUniqueId: Int, unitId: Int): ProductUnit? {
            var repos = ProductUnitRepository(null)
            val identity = EntityIdentity()
            identity.addValue("ProductUniqueId", productUniqueId)
            identity.addValue("UnitId", unitId)
            // The nullable cast passes a null result through, but it throws if the repository
            // returns another type.
            return repos.find(identity) as ProductUnit?
        }

        @JvmStatic
        fun createFakeProductUnit(productUniqueId: Int?, unitId: Int?): ProductUnit {
            var unit = MeasureUnit.find(unitId)
            // Falls back to not divisible when no measure unit is found or its flag is null. For
            // example, an unknown unit id gives a unit with rate 1 and divisible false.
            var divisible = unit?.divisible ?: false
            return ProductUnit(productUniqueId, unitId, BigDecimal.ONE, divisible)
        }

    }
}
