package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

/**
 * Forma dostawy
 * @param deliveryFormId identyfikator formy dostawy
 * @param companyId identyfikator firmy
 * @param name nazwa formy dostawy
 */
class DeliveryForm: BasePersistanceEntityElement
{
    var deliveryFormId: Int? = null
    var companyId: Int? = null
    var name: String? = null


    public constructor(entity: Entity?): super(entity)
    {
    }

    // Calls super(_entity) directly rather than chaining to the other constructor. No identity is
    // set, even when deliveryFormId is given.
    public constructor(deliveryFormId: Int?, companyId: Int?, name: String?): super(_entity)
    {
        this.deliveryFormId = deliveryFormId
        this.companyId = companyId
        this.name = name
    }

    companion object
    {
        /**
         * @see EntityType
         */
        @JvmStatic
        private val _entity = Entity(EntityType.DeliveryForm.value)
    }
}
