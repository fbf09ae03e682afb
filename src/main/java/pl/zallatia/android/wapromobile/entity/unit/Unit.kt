/*
 * Represents a measurement unit with an id, a name and a divisible flag; each setter reports the
 * change through onPropertyChange and then calls modified(). The static find loads one unit from a
 * UnitRepository by its "UnitId" identity. getValidateInfo supplies a per-property validation
 * rule, and only the name has one.
 */
package pl.zallatia.android.wapromobile.entity.unit

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import kotlin.jvm.JvmStatic
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.product.UnitRepository

/**
 * Klasa reprezentująca encję jednostka.
 */
class Unit : BasePersistanceEntityElement
{
    private var _unitId : Int? = null
    private var _name: String? = null
    private var _divisible: Boolean? = null

    companion object
    {
        private const val FieldNameLabel = "Nazwa"
        private val _entity = Entity(EntityType.Unit.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(unitId: Int): Unit {
            // The cast requires the repository to return a Unit for the given id. Exceptions from
            // the lookup reach the caller.
            return UnitRepository(null).find(
                EntityIdentity("UnitId", unitId)
            ) as Unit
        }
    }
    var unitId: Int?
        get() = _unitId
        set(value)
        {
            _unitId = value
            onPropertyChange("UnitId", value)
            modified()
        }

    var name: String?
        get() = _name
        set(value)
        {
            _name = value
            onPropertyChange("Name", value)
            modified()
        }

    var divisible: Boolean?
        get() = _divisible
        set(value) {
            _divisible = value
            onPropertyChange("Divisible", value)
            modified()
        }

    @JvmOverloads
    constructor()
            : this(_entity)

    constructor(entity: Entity) : super(entity)

    constructor(entity: Entity, identity: EntityIdentity): super(entity)
    {
        setIdentity(identity)
    }

    // Sets the identity from unitId and fills the fields directly, so construction raises no
    // property change and does not call modified().
    constructor(unitId: Int?, name: String?, divisible: Boolean?)
            : this(_entity, EntityIdentity("UnitId", unitId))
    {
        _unitId = unitId
        _name = name
        _divisible = divisible
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation?
    {
        var propertyValidation: PropertyValidation? = null
        // Returns null for any property for which isConnectionAvailable is false, and for every
        // property other than "Name".
        if (isConnectionAvailable(propertyName))
        {
            when (propertyName)
            {
                "Name" ->
                {
                    // Validates _name with the label "Nazwa" and the fixed arguments 50 and true.
                    propertyValidation = EntityValidationHelper.validateText(propertyName, FieldNameLabel,
                        _name, 50, true)
                }
            }
        }

        return propertyValidation
    }
}
