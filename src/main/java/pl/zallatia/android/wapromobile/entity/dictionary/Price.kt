/*
 * Models a price definition whose name changes can be observed and validated. Setting name
 * notifies listeners under "Name" and marks the element modified. getValidateInfo checks that same
 * property name, and find loads a record keyed by "PriceId".
 */
package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository

class Price: BasePersistanceEntityElement {

    private var _name : String? = null
    /**
     * The setter stores the value before notifying, so listeners already read the new name, and it
     * calls modified() last.
     */
    var name : String?
        get() = _name
        set(value){
            _name = value
            onPropertyChange("Name", value)
            modified()
        }

    var priceId : Int? = null

    constructor() : this(_entity){
    }

    constructor(entity: Entity?) : super(entity) {
    }

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    constructor(priceId : Int?, name : String?) : this(_entity, EntityIdentity("PriceId", priceId))
    {
        this.priceId = priceId
        // Writes the backing field directly, so building from stored values raises no property
        // change and does not call modified().
        this._name = name
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        var pv : PropertyValidation? = null
        // Any property other than "Name", or one for which isConnectionAvailable is false, yields
        // null.
        if( isConnectionAvailable(propertyName))
        {
            when(propertyName)
            {
                "Name" -> pv = EntityValidationHelper.validateText(propertyName, Companion.FieldNameLabel, _name, 50, true)
            }
        }
        return pv
    }

    companion object {
        private const val FieldNameLabel = "Nazwa"
        private val _entity = Entity(EntityType.Price.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(priceId: Int): Price? {
            return PriceRepository(null).find(EntityIdentity("PriceId", priceId)) as Price?
        }
    }
}
